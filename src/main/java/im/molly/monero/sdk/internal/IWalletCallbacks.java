package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import im.molly.monero.sdk.BlockchainTime;

/**
 * Callbacks carried over Binder. Every method is sent one-way, so the sender never waits for the
 * receiver and gets no result or exception back.
 */
public interface IWalletCallbacks extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it. The string literals
     * in this file must stay equal to it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletCallbacks";

    class _Parcel {
        /**
         * Reads the null marker first. A 0 means null; anything else means the object's fields
         * follow. This must mirror writeTypedObject.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writes 1 followed by the object, or only 0 for null, so the reader can tell a missing
         * object from a present one.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements IWalletCallbacks {

        public Stub() {
            this.attachInterface(this, "im.molly.monero.sdk.internal.IWalletCallbacks");
        }

        /**
         * When the binder lives in this process, the local object is returned as is and calls skip
         * marshalling. Otherwise it is wrapped in a Proxy. A null binder gives null.
         */
        public static IWalletCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("im.molly.monero.sdk.internal.IWalletCallbacks");
                return (IWalletCallbacks)(iin != null && iin instanceof IWalletCallbacks ? (IWalletCallbacks)iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Arguments must be read in exactly the order the Proxy writes them. One field out of
         * place misreads every field after it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 0x00FFFFFF are the user call range. For these, the interface token
            // is checked first, which rejects parcels meant for another interface.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("im.molly.monero.sdk.internal.IWalletCallbacks");
            }

            // This code is IBinder.INTERFACE_TRANSACTION. It lies outside the checked range,
            // carries no token, and is answered with the descriptor.
            if (code == 1598968902) {
                reply.writeString("im.molly.monero.sdk.internal.IWalletCallbacks");
                return true;
            } else {
                switch(code) {
                    case 1:
                        BlockchainTime blockchainHeight = _Parcel.readTypedObject(data, BlockchainTime.CREATOR);
                        int refreshStatus = data.readInt();
                        this.onRefreshResult(blockchainHeight, refreshStatus);
                        return true;
                    case 2:
                        // Booleans travel as ints, and any nonzero value reads as true.
                        boolean success1 = 0 != data.readInt();
                        this.onCommitResult(success1);
                        return true;
                    case 3:
                        String subAddr = data.readString();
                        this.onSubAddressReady(subAddr);
                        return true;
                    case 4:
                        // Yields null when the sender wrote a null array.
                        String[] subaddrs = data.createStringArray();
                        this.onSubAddressListReceived(subaddrs);
                        return true;
                    case 5:
                        int index = data.readInt();
                        this.onAccountNotFound(index);
                        return true;
                    case 6:
                        long[] fees = data.createLongArray();
                        this.onFeesReceived(fees);
                        return true;
                    // Any other code goes to Binder, which answers its own system codes and
                    // returns false for the rest.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * These codes are the wire contract. Both processes must use the same numbers, so
         * renumbering breaks a peer that still uses the old ones.
         */
        static final int TRANSACTION_onRefreshResult = 1;
        static final int TRANSACTION_onCommitResult = 2;
        static final int TRANSACTION_onSubAddressReady = 3;
        static final int TRANSACTION_onSubAddressListReceived = 4;
        static final int TRANSACTION_onAccountNotFound = 5;
        static final int TRANSACTION_onFeesReceived = 6;

        /**
         * Sender side: packs each call into a Parcel and hands it to the remote binder.
         */
        private static class Proxy implements IWalletCallbacks {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "im.molly.monero.sdk.internal.IWalletCallbacks";
            }

            /**
             * Flag 1 is FLAG_ONEWAY, so transact returns without waiting and the reply is null.
             * The Parcel is recycled in finally, so it goes back to the pool even if transact
             * throws.
             */
            public void onRefreshResult(BlockchainTime blockchainHeight, int refreshStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    Stub._Parcel.writeTypedObject(_data, blockchainHeight, 0);
                    _data.writeInt(refreshStatus);
                    this.mRemote.transact(Stub.TRANSACTION_onRefreshResult, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onCommitResult(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    _data.writeInt(success ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onCommitResult, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onSubAddressReady(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    _data.writeString(address);
                    this.mRemote.transact(Stub.TRANSACTION_onSubAddressReady, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onSubAddressListReceived(String[] addresses) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    _data.writeStringArray(addresses);
                    this.mRemote.transact(Stub.TRANSACTION_onSubAddressListReceived, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onAccountNotFound(int accountIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    _data.writeInt(accountIndex);
                    this.mRemote.transact(Stub.TRANSACTION_onAccountNotFound, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onFeesReceived(long[] fees) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("im.molly.monero.sdk.internal.IWalletCallbacks");
                    _data.writeLongArray(fees);
                    this.mRemote.transact(Stub.TRANSACTION_onFeesReceived, _data, null, 1);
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
     * No-op implementation. asBinder returns null, so it has no binder to pass to another process.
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
