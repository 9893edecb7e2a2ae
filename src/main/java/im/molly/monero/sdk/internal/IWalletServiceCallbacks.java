/*
 * Sends the result of a wallet service request back to the requester as a one-way Binder call
 * carrying an IWallet binder. The requester passes its Stub subclass as a binder. The service
 * turns that into a proxy through Stub.asInterface and calls onWalletResult, which writes the
 * token and the wallet's binder. On the requester's side, onTransact checks the token, turns the
 * binder back into an IWallet with IWallet.Stub.asInterface and calls the subclass.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks issued by the wallet service when IPC calls complete.
 */
public interface IWalletServiceCallbacks extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletServiceCallbacks";

    void onWalletResult(final IWallet result) throws RemoteException;

    abstract class Stub extends Binder implements IWalletServiceCallbacks {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWalletServiceCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Returns null for null, the local Stub in the same process, and otherwise a Proxy
                // around the remote binder.
                return iin != null && iin instanceof IWalletServiceCallbacks ? (IWalletServiceCallbacks)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user codes must carry the interface token. INTERFACE_TRANSACTION is
            // answered with the descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch(code) {
                    case TRANSACTION_onWalletResult:
                        // A null wallet written by the sender arrives as null here, since
                        // readStrongBinder and asInterface both pass null through.
                        final IWallet walletResult = IWallet.Stub.asInterface(data.readStrongBinder());
                        this.onWalletResult(walletResult);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_onWalletResult = IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements IWalletServiceCallbacks {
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

            public void onWalletResult(final IWallet walletResult) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(walletResult);
                    // One-way: there is no reply parcel, and the sender does not wait for
                    // onWalletResult to run.
                    this.mRemote.transact(Stub.TRANSACTION_onWalletResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Do-nothing implementation; asBinder returns null.
     */
    class Default implements IWalletServiceCallbacks {
        @Override
        public void onWalletResult(final IWallet result) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
