/*
 * Carries wallet event notifications across a Binder boundary as one-way calls. A caller gets an
 * IWalletCallbacks from Stub.asInterface. In the same process that is the Stub subclass itself;
 * otherwise it is a Proxy that writes the interface token and the arguments into a Parcel and
 * sends them under a transaction code. On the receiving side, Stub.onTransact checks the token,
 * reads the arguments back in the same order and calls the matching abstract method on the
 * subclass. All six Proxy methods pass FLAG_ONEWAY, so none of them waits for or reads a reply,
 * and Default gives a do-nothing implementation.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import im.molly.monero.sdk.BlockchainTime;

public interface IWalletCallbacks extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletCallbacks";

    /**
     * Nullable Parcelable encoding: an int marker, then the object's fields after a 1, or nothing
     * after a 0. For example, writing a null BlockchainTime puts only the int 0, and
     * readTypedObject then returns null without calling the creator.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Receiving side: a subclass implements the six callbacks and is handed out as a binder, and
     * Binder dispatches each incoming transaction to onTransact.
     */
    abstract class Stub extends Binder implements IWalletCallbacks {

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process gives its own Stub, so calls
         * skip parceling. Anything else is wrapped in a new Proxy.
         */
        public static IWalletCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IWalletCallbacks ? (IWalletCallbacks)iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION are the user call range.
            // For these, the interface token is checked first, which rejects parcels meant for
            // another interface.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION lies outside the checked range, carries no token, and is
            // answered with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch(code) {
                    case TRANSACTION_onRefreshResult:
                        // Reads must mirror the Proxy's writes: the nullable BlockchainTime marker
                        // and object first, then the status int.
                        BlockchainTime blockTime = _Parcel.readTypedObject(data, BlockchainTime.CREATOR);
                        int refreshStatus = data.readInt();
                        this.onRefreshResult(blockTime, refreshStatus);
                        return true;
                    case TRANSACTION_onCommitResult:
                        // Booleans travel as ints and any nonzero value reads as true, so the 1
                        // the Proxy writes for true comes back as true.
                        boolean success = 0 != data.readInt();
                        this.onCommitResult(success);
                        return true;
                    case TRANSACTION_onSubAddressReady:
                        String subAddr = data.readString();
                        this.onSubAddressReady(subAddr);
                        return true;
                    case TRANSACTION_onSubAddressListReceived:
                        // An array written as null by writeStringArray comes back as null here, so
                        // the implementation may receive null.
                        String[] subaddrs = data.createStringArray();
                        this.onSubAddressListReceived(subaddrs);
                        return true;
                    case TRANSACTION_onAccountNotFound:
                        int index = data.readInt();
                        this.onAccountNotFound(index);
                        return true;
                    case TRANSACTION_onFeesReceived:
                        // As with the string array, createLongArray returns null when the sender
                        // wrote a null array.
                        long[] fees = data.createLongArray();
                        this.onFeesReceived(fees);
                        return true;
                    default:
                        // Codes not listed here fall through to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Wire codes, numbered in declaration order from FIRST_CALL_TRANSACTION. The Proxy and the
         * switch share them, so both peers must use the same numbering.
         */
        static final int TRANSACTION_onRefreshResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onCommitResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSubAddressReady = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSubAddressListReceived = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onAccountNotFound = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onFeesReceived = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Sending side, used when the binder belongs to another process; it only marshals the
         * arguments and runs no callback code locally.
         */
        private static class Proxy implements IWalletCallbacks {
            /**
             * Remote binder that every call is sent to. asBinder returns it, so passing this proxy
             * on forwards the original binder.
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

            /**
             * FLAG_ONEWAY makes transact return without waiting, and the reply is null.
             * The Parcel is recycled in finally, so it goes back to the pool even if transact
             * throws.
             */
            public void onRefreshResult(BlockchainTime blockTime, int refreshStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here fixes the order onTransact reads: marker and
                    // BlockchainTime first, then the status int.
                    Stub._Parcel.writeTypedObject(_data, blockTime, 0);
                    _data.writeInt(refreshStatus);
                    this.mRemote.transact(Stub.TRANSACTION_onRefreshResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCommitResult(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, matching the nonzero test in onTransact.
                    _data.writeInt(success ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onCommitResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSubAddressReady(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the receiver's readString then yields null.
                    _data.writeString(address);
                    this.mRemote.transact(Stub.TRANSACTION_onSubAddressReady, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSubAddressListReceived(String[] addresses) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written as a null marker, and createStringArray on the
                    // receiving side turns it back into null.
                    _data.writeStringArray(addresses);
                    this.mRemote.transact(Stub.TRANSACTION_onSubAddressListReceived, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onAccountNotFound(int accountIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(accountIndex);
                    this.mRemote.transact(Stub.TRANSACTION_onAccountNotFound, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onFeesReceived(long[] fees) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // As with the string array, a null fees array survives the trip as null.
                    _data.writeLongArray(fees);
                    this.mRemote.transact(Stub.TRANSACTION_onFeesReceived, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    void onRefreshResult(BlockchainTime blockTime, int resultStatus) throws RemoteException;

    void onCommitResult(boolean success) throws RemoteException;

    void onSubAddressReady(String address) throws RemoteException;

    void onSubAddressListReceived(String[] addresses) throws RemoteException;

    void onAccountNotFound(int accountIndex) throws RemoteException;

    void onFeesReceived(long[] fees) throws RemoteException;

    /**
     * Do-nothing implementation. asBinder returns null, so there is no binder to hand to another
     * process.
     */
    class Default implements IWalletCallbacks {
        @Override
        public void onRefreshResult(BlockchainTime blockTime, int resultStatus) throws RemoteException {

        }

        @Override
        public void onCommitResult(boolean success) throws RemoteException {

        }

        @Override
        public void onSubAddressReady(String address) throws RemoteException {

        }

        @Override
        public void onSubAddressListReceived(String[] addresses) throws RemoteException {

        }

        @Override
        public void onAccountNotFound(int accountIndex) throws RemoteException {

        }

        @Override
        public void onFeesReceived(long[] fees) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
