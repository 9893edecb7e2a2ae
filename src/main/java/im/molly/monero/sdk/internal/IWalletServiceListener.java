package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives log records over Binder. The single method is one-way, so the sender never blocks on
 * the receiver.
 */
public interface IWalletServiceListener extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it. The string literals
     * in this file must stay equal to it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletServiceListener";

    /**
     * Any of the three strings may be null, since writeString and readString carry null through
     * unchanged.
     */
    void onLogMessage(int logLevel, String category, String message, String throwableStr) throws RemoteException;

    abstract class Stub extends Binder implements IWalletServiceListener {

        public Stub() {
            this.attachInterface(this, "im.molly.monero.sdk.internal.IWalletServiceListener");
        }

        public static IWalletServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("im.molly.monero.sdk.internal.IWalletServiceListener");
                return (IWalletServiceListener)(iin != null && iin instanceof IWalletServiceListener ? (IWalletServiceListener)iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 0x00FFFFFF must carry the interface token.
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("im.molly.monero.sdk.internal.IWalletServiceListener");
            }

            if (code == 1598968902) {
                reply.writeString("im.molly.monero.sdk.internal.IWalletServiceListener");
                return true;
            } else {
                switch(code) {
                    case 1:
                        // Read in the Proxy's write order: level, category, message, then
                        // throwableStr.
                        int logLevel = data.readInt();
                        String category = data.readString();
                        String message = data.readString();
                        String throwableStr = data.readString();
                        this.onLogMessage(logLevel, category, message, throwableStr);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_onLogMessage = 1;

        private static class Proxy implements IWalletServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "im.molly.monero.sdk.internal.IWalletServiceListener";
            }

            public void onLogMessage(int logLevel, String category, String message, String throwableStr) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletServiceListener");
                    _data.writeInt(logLevel);
                    _data.writeString(category);
                    _data.writeString(message);
                    _data.writeString(throwableStr);
                    // Flag 1 is FLAG_ONEWAY, so there is no reply, and an exception in the
                    // receiver never reaches this caller.
                    this.mRemote.transact(Stub.TRANSACTION_onLogMessage, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation. It discards every message and has no binder to pass to another
     * process.
     */
    class Default implements IWalletServiceListener {
        @Override
        public void onLogMessage(int logLevel, String category, String message, String throwableStr) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
