/*
 * Lets a transfer's outcome be reported across processes, through one of three calls: a created
 * pending transfer, a finished commit, or an error message. Proxy is the sending side: it writes
 * DESCRIPTOR and the argument into a parcel and sends it one-way, so the sender neither waits nor
 * gets a reply. Stub is the receiving side: it checks the token and maps the transaction code to
 * the method its subclass implements. asInterface gives the Stub itself within one process and a
 * Proxy otherwise, and Default does nothing.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback reporting the outcome of creating and committing a transfer.
 */
public interface ITransferCallback extends android.os.IInterface {
    /**
     * Written first into every outgoing parcel and checked by Stub before dispatch, and Stub also
     * registers itself under it, so changing it on one side only makes every call fail the token
     * check.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.ITransferCallback";

    /**
     * Default implementation for <code>im.molly.monero.sdk.internal.ITransferCallback</code>.
     */
    class Default implements ITransferCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onTransferCreated(IPendingTransfer transfer) throws RemoteException {
        }

        @Override
        public void onTransferCommitted() throws RemoteException {
        }

        @Override
        public void onUnexpectedError(String err) throws RemoteException {
        }
    }

    abstract class Stub extends Binder implements ITransferCallback {
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so with
         * FIRST_CALL_TRANSACTION equal to 1 the codes are 1, 2 and 3. Proxy and Stub must agree on
         * them, and reordering them breaks peers built with the old numbering.
         */
        static final int TRANSACTION_onTransferCreated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onTransferCommitted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUnexpectedError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is
            // what makes asInterface return it directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an im.molly.monero.sdk.internal.ITransferCallback interface,
         * generating a proxy if needed.
         */
        public static ITransferCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder belongs to this process, so that object
            // is used as is and calls skip parceling; otherwise the binder is remote and is
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ITransferCallback))
                return (ITransferCallback) iin;
            return new ITransferCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only application codes carry the token, and system codes such as
            // INTERFACE_TRANSACTION lie outside this range and arrive without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onTransferCreated: {
                    IPendingTransfer _arg0;
                    _arg0 = IPendingTransfer.Stub.asInterface(data.readStrongBinder());
                    // Nothing is written to reply in any of the three cases, matching Proxy, which
                    // sends every call one-way with no reply parcel.
                    this.onTransferCreated(_arg0);
                    return true;
                }
                case TRANSACTION_onTransferCommitted: {
                    this.onTransferCommitted();
                    return true;
                }
                case TRANSACTION_onUnexpectedError: {
                    String _arg0 = data.readString();
                    this.onUnexpectedError(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITransferCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Reports success in creating a transfer with a pending transfer instance.
             */
            @Override
            public void onTransferCreated(IPendingTransfer transfer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token goes first and the argument after it, in the order Stub reads
                    // them. FLAG_ONEWAY returns once the parcel is handed off, so no result or
                    // remote exception comes back.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(transfer);
                    mRemote.transact(Stub.TRANSACTION_onTransferCreated, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }

            /**
             * Reports successful committing of a transfer.
             */
            @Override
            public void onTransferCommitted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onTransferCommitted, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Reports an unexpected error.
             *
             * @param error a string describing the error
             */
            @Override
            public void onUnexpectedError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onUnexpectedError, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Reports success in creating a transfer with a pending transfer instance.
     */
    void onTransferCreated(IPendingTransfer transfer) throws RemoteException;

    /**
     * Reports successful committing of a transfer.
     */
    void onTransferCommitted() throws RemoteException;

    /**
     * Reports an unexpected error.
     *
     * @param error a string describing the error
     */
    void onUnexpectedError(String error) throws RemoteException;
}
