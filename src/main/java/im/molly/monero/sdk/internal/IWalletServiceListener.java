/*
 * Forwards log records from the wallet service to a registered listener as one-way Binder calls.
 * Each record is a level int and three strings: category, message and throwable text. The Proxy
 * writes them after the interface token in that order, and Stub.onTransact reads them back in the
 * same order before calling the subclass's onLogMessage. Stub.asInterface returns the local Stub
 * in the same process and a Proxy otherwise, so in-process logging skips parceling.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWalletServiceListener extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletServiceListener";

    /**
     * Any of the three strings may be null, since writeString and readString both carry null.
     */
    void onLogMessage(int logLevel, String category, String message, String throwableStr) throws RemoteException;

    abstract class Stub extends Binder implements IWalletServiceListener {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWalletServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null. A binder whose local interface is registered under
                // DESCRIPTOR is used directly; otherwise the binder is wrapped in a Proxy.
                return iin != null && iin instanceof IWalletServiceListener ? (IWalletServiceListener)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range must carry the interface token.
            // INTERFACE_TRANSACTION is answered with the descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch(code) {
                    case TRANSACTION_onLogMessage:
                        // The read order must stay level, category, message, throwable text to
                        // match the Proxy's writes; swapping two strings would not fail, it would
                        // just mix up the fields.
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

        /**
         * The only user code this interface handles, so any other code goes to Binder's default
         * handling.
         */
        static final int TRANSACTION_onLogMessage = IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements IWalletServiceListener {
            /**
             * Remote listener binder that each record is sent to; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onLogMessage(int logLevel, String category, String message, String throwableStr) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(logLevel);
                    _data.writeString(category);
                    _data.writeString(message);
                    _data.writeString(throwableStr);
                    // One-way, so there is no reply, and an exception in the
                    // receiver never reaches this caller.
                    this.mRemote.transact(Stub.TRANSACTION_onLogMessage, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Discards every message; asBinder returns null.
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
