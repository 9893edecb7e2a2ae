// Replaces the Monero wallet SDK's pending transfer binder interface, which no registry serves.
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A transfer that is built but not yet relayed. getAmount and getFee are two-way; commitAsync and
 * close are one-way, and commitAsync reports through the callback.
 */
public interface IPendingTransfer extends IInterface {
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IPendingTransfer";

    long getAmount() throws RemoteException;

    long getFee() throws RemoteException;

    void commitAsync(ITransferCallback callback) throws RemoteException;

    void close() throws RemoteException;

    abstract class Stub extends Binder implements IPendingTransfer {
        static final int TRANSACTION_getAmount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getFee = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_commitAsync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPendingTransfer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPendingTransfer) {
                return (IPendingTransfer) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAmount:
                    long amount = this.getAmount();
                    reply.writeNoException();
                    reply.writeLong(amount);
                    return true;
                case TRANSACTION_getFee:
                    long fee = this.getFee();
                    reply.writeNoException();
                    reply.writeLong(fee);
                    return true;
                case TRANSACTION_commitAsync:
                    this.commitAsync(ITransferCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_close:
                    this.close();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPendingTransfer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getAmount() throws RemoteException {
                return readLong(TRANSACTION_getAmount);
            }

            @Override
            public long getFee() throws RemoteException {
                return readLong(TRANSACTION_getFee);
            }

            private long readLong(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void commitAsync(ITransferCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_commitAsync, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_close, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
