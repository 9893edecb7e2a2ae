// Replaces the Monero wallet SDK's balance listener binder interface, which no registry serves.
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import im.molly.monero.sdk.Ledger;

/**
 * Receives the wallet's ledger after each refresh. The method is one-way.
 */
public interface IBalanceListener extends IInterface {
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IBalanceListener";

    void onBalanceUpdated(Ledger ledger) throws RemoteException;

    abstract class Stub extends Binder implements IBalanceListener {
        static final int TRANSACTION_onBalanceUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBalanceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBalanceListener) {
                return (IBalanceListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onBalanceUpdated) {
                data.enforceInterface(DESCRIPTOR);
                Ledger ledger = data.readInt() != 0 ? Ledger.CREATOR.createFromParcel(data) : null;
                this.onBalanceUpdated(ledger);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBalanceListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onBalanceUpdated(Ledger ledger) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ledger != null) {
                        _data.writeInt(1);
                        ledger.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onBalanceUpdated, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
