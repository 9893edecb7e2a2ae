/*
 * Carries wallet create, restore and open requests, plus listener registration and an isolation
 * query, across a Binder boundary. Clients call through the Proxy returned by Stub.asInterface,
 * which writes the interface token and the arguments into a Parcel. The service's Stub subclass
 * receives them in onTransact and reads them back in the same order. The three wallet requests are
 * one-way and pass an IWalletServiceCallbacks binder through which the service answers later,
 * while setListener and isServiceIsolated block for a reply whose header says whether the call
 * threw. Binder arguments are turned back into interfaces with each interface's own
 * Stub.asInterface, which gives either a local object or a proxy.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import im.molly.monero.sdk.SecretKey;

/**
 * Binder interface to create, restore and open wallets.
 */
public interface IWalletService extends IInterface {
    /**
     * Each transaction starts with this descriptor and the receiver checks it.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWalletService";

    /**
     * Same nullable Parcelable marker encoding as the callback interface: int 1 followed by the
     * object, or int 0 alone for null. Here it carries WalletConfig, SecretKey and
     * ParcelFileDescriptor.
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

    abstract class Stub extends Binder implements IWalletService {

        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) on this binder return this object, which
            // asInterface relies on to skip the Proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. A binder from this process yields its own Stub, so calls are direct;
         * any other binder is wrapped in a Proxy.
         */
        public static IWalletService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IWalletService ? (IWalletService)iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range must carry the interface token. A parcel for
            // another interface fails here.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION, answered with the descriptor and not checked for a
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch(code) {
                    case TRANSACTION_createWallet:
                        WalletConfig config1 = _Parcel.readTypedObject(data, WalletConfig.CREATOR);
                        // A binder written as null comes back null from readStrongBinder, and
                        // asInterface passes null through, so client and callbacks may be null
                        // here.
                        IHttpRpcClient client1 = IHttpRpcClient.Stub.asInterface(data.readStrongBinder());
                        IWalletServiceCallbacks callbacks1 = IWalletServiceCallbacks.Stub.asInterface(data.readStrongBinder());
                        this.createWallet(config1, client1, callbacks1);
                        return true;
                    case TRANSACTION_restoreWallet:
                        WalletConfig config2 = _Parcel.readTypedObject(data, WalletConfig.CREATOR);
                        IHttpRpcClient client2 = IHttpRpcClient.Stub.asInterface(data.readStrongBinder());
                        IWalletServiceCallbacks callbacks2 = IWalletServiceCallbacks.Stub.asInterface(data.readStrongBinder());
                        // The restore layout extends the create layout with the key's marker and
                        // object, then a long height, in exactly that order.
                        SecretKey accountKey = _Parcel.readTypedObject(data, SecretKey.CREATOR);
                        long restoreHeight = data.readLong();
                        this.restoreWallet(config2, client2, callbacks2, accountKey, restoreHeight);
                        return true;
                    case TRANSACTION_openWallet:
                        WalletConfig config3 = _Parcel.readTypedObject(data, WalletConfig.CREATOR);
                        IHttpRpcClient client3 = IHttpRpcClient.Stub.asInterface(data.readStrongBinder());
                        IWalletServiceCallbacks callbacks3 = IWalletServiceCallbacks.Stub.asInterface(data.readStrongBinder());
                        // The password arrives as a ParcelFileDescriptor read with the nullable
                        // marker, so it may be null.
                        ParcelFileDescriptor passwordFd = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                        this.openWallet(config3, client3, callbacks3, passwordFd);
                        return true;
                    case TRANSACTION_setListener:
                        IWalletServiceListener listener = IWalletServiceListener.Stub.asInterface(data.readStrongBinder());
                        this.setListener(listener);
                        // setListener is a blocking call, so the reply must begin with the
                        // no-exception header that the Proxy's readException consumes. The one-way
                        // cases above write nothing to the reply.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isServiceIsolated:
                        boolean _result = this.isServiceIsolated();
                        reply.writeNoException();
                        // The header comes first and the boolean follows as int 1 or 0, matching
                        // the Proxy's read order.
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Wire contract shared by both processes. The codes must match the switch cases and
         * every peer.
         */
        static final int TRANSACTION_createWallet = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_restoreWallet = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_openWallet = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isServiceIsolated = IBinder.FIRST_CALL_TRANSACTION + 4;

        private static class Proxy implements IWalletService {
            /**
             * Remote service binder that every request is sent to; asBinder returns it.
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

            public void createWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order (config, then client, then callbacks) must match the reads
                    // in onTransact.
                    Stub._Parcel.writeTypedObject(_data, config, 0);
                    // writeStrongInterface sends the interface's binder, which for a Proxy is the
                    // remote binder it wraps.
                    _data.writeStrongInterface(client);
                    _data.writeStrongInterface(callbacks);
                    // One-way: this returns once the transaction is sent, and an exception thrown
                    // by the service's createWallet does not reach this caller. The outcome comes
                    // back through callbacks.
                    this.mRemote.transact(Stub.TRANSACTION_createWallet, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void restoreWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, SecretKey accountKey, long restoreHeight) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Stub._Parcel.writeTypedObject(_data, config, 0);
                    _data.writeStrongInterface(client);
                    _data.writeStrongInterface(callbacks);
                    Stub._Parcel.writeTypedObject(_data, accountKey, 0);
                    // The height goes last as a 64-bit long, read with readLong on the other side.
                    _data.writeLong(restoreHeight);
                    this.mRemote.transact(Stub.TRANSACTION_restoreWallet, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void openWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, ParcelFileDescriptor passwordFd) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Stub._Parcel.writeTypedObject(_data, config, 0);
                    _data.writeStrongInterface(client);
                    _data.writeStrongInterface(callbacks);
                    // The descriptor goes through the same marker encoding, so a null passwordFd
                    // is sent as a lone 0.
                    Stub._Parcel.writeTypedObject(_data, passwordFd, 0);
                    this.mRemote.transact(Stub.TRANSACTION_openWallet, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void setListener(IWalletServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    // Flags 0 makes this call wait until the service has run setListener and
                    // filled _reply.
                    this.mRemote.transact(Stub.TRANSACTION_setListener, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply header; otherwise it
                    // just consumes the header.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isServiceIsolated() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isServiceIsolated, _data, _reply, 0);
                    _reply.readException();
                    // The boolean is read after the header, and any nonzero int counts as true.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    void createWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks) throws RemoteException;

    void restoreWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, SecretKey accountKey, long restoreHeight) throws RemoteException;

    void openWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, ParcelFileDescriptor passwordFd) throws RemoteException;

    void setListener(IWalletServiceListener listener) throws RemoteException;

    boolean isServiceIsolated() throws RemoteException;

    /**
     * No-op implementation: the requests do nothing, isServiceIsolated reports false and asBinder
     * returns null.
     */
    class Default implements IWalletService {
        @Override
        public void createWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks) throws RemoteException {

        }

        @Override
        public void restoreWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, SecretKey accountKey, long restoreHeight) throws RemoteException {

        }

        @Override
        public void openWallet(WalletConfig config, IHttpRpcClient client, IWalletServiceCallbacks callbacks, ParcelFileDescriptor passwordFd) throws RemoteException {

        }

        @Override
        public void setListener(IWalletServiceListener listener) throws RemoteException {

        }

        @Override
        public boolean isServiceIsolated() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
