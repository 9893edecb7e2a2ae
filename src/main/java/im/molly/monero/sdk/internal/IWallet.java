/*
 * Carries wallet requests over a binder between processes: Proxy turns each IWallet call into a
 * parcel, and Stub's onTransact reads it back and calls the matching method on its subclass. Four
 * methods wait for a reply and rethrow a reported exception: getPublicAddress, addBalanceListener,
 * removeBalanceListener and close. The rest are sent one-way, and most of them hand over an
 * IWalletCallbacks or ITransferCallback binder because the call itself returns nothing. Both sides
 * must agree on DESCRIPTOR, on each method's transaction code and on the order of arguments within
 * a parcel. _Parcel marks nullable parcelable arguments with a presence flag, and Default is a
 * no-op implementation with no binder.
 */
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IWallet extends android.os.IInterface {
    /**
     * Must equal the token that Proxy writes and Stub enforces, or every application call is
     * rejected before dispatch.
     */
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IWallet";

    /**
     * Returns a public address of the wallet.
     */
    String getPublicAddress() throws RemoteException;

    /**
     * Add a {@link IBalanceListener}.
     */
    void addBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
            throws RemoteException;

    /**
     * Remove a {@link IBalanceListener}.
     */
    void removeBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
            throws RemoteException;

    /**
     * Adds a detached sub-address.
     */
    void addDetachedSubAddress(int accountIndex, int subAddressIndex,
                               im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Adds a new account.
     */
    void createAccount(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Adds a new sub-address to an account.
     */
    void createSubAddressForAccount(int accountIndex,
                                    im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * List all addresses for an account.
     */
    void getAddressesForAccount(int accountIndex, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * List all addresses for the wallet.
     */
    void getAllAddresses(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Resumes refreshing the wallet.
     */
    void resumeRefresh(boolean start, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Cancel a refresh currently in progress.
     */
    void cancelRefresh() throws RemoteException;

    /**
     * Sets the point from which the wallet is refreshed.
     */
    void setRefreshSince(long startDate)
            throws RemoteException;

    /**
     * Commit a pending transaction previously created using one of the transfer commands.
     */
    void commit(android.os.ParcelFileDescriptor pendingTransferFd,
                im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Creates a transfer for the given payment request.
     */
    void createPayment(im.molly.monero.sdk.PaymentRequest paymentRequest,
                       im.molly.monero.sdk.internal.ITransferCallback callback)
            throws RemoteException;

    /**
     * Creates a transfer for the given sweep request.
     */
    void createSweep(im.molly.monero.sdk.SweepRequest sweepRequest, ITransferCallback callback)
            throws RemoteException;

    /**
     * Requests the fees.
     */
    void requestFees(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
            throws RemoteException;

    /**
     * Close the wallet.
     */
    void close() throws RemoteException;

    /** Default implementation for <code>im.molly.monero.sdk.internal.IWallet</code>. */
    class Default implements IWallet {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getPublicAddress() throws RemoteException {
            // Like every Default method this does nothing, and it answers null rather than an
            // address.
            return null;
        }

        @Override
        public void addBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
                throws RemoteException {}

        @Override
        public void removeBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
                throws RemoteException {}

        @Override
        public void addDetachedSubAddress(
                int accountIndex,
                int addressIndex,
                im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void createAccount(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void createSubAddressForAccount(
                int accountIndex, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void getAddressesForAccount(
                int accountIndex, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void getAllAddresses(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void resumeRefresh(boolean startRefresh, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void cancelRefresh() throws RemoteException {}

        @Override
        public void setRefreshSince(long startDate) throws RemoteException {}

        @Override
        public void commit(
                android.os.ParcelFileDescriptor pendingTransferFd,
                im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void createPayment(
                im.molly.monero.sdk.PaymentRequest paymentRequest,
                im.molly.monero.sdk.internal.ITransferCallback callback)
                throws RemoteException {}

        @Override
        public void createSweep(
                im.molly.monero.sdk.SweepRequest sweepRequest, ITransferCallback callback)
                throws RemoteException {}

        @Override
        public void requestFees(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                throws RemoteException {}

        @Override
        public void close() throws RemoteException {}
    }

    abstract class Stub extends Binder implements IWallet {
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so with
         * FIRST_CALL_TRANSACTION being 1, getPublicAddress is 1 and close, at offset 15, is 16.
         * Inserting or reordering a method shifts every later code and breaks peers built with the
         * old list.
         */
        static final int TRANSACTION_getPublicAddress = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addBalanceListener =
                android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeBalanceListener =
                android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addDetachedSubAddress =
                android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_createAccount = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_createSubAddressForAccount =
                android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getAddressesForAccount =
                android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getAllAddresses = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_resumeRefresh = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_cancelRefresh = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setRefreshSince = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_commit = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_createPayment = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_createSweep = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_requestFees = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_close = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // After attaching, queryLocalInterface on this binder returns this object, so
            // asInterface in the same process yields the Stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an im.molly.monero.sdk.internal.IWallet interface, generating a
         * proxy if needed.
         */
        public static IWallet asInterface(android.os.IBinder obj) {
            // A null binder maps to a null wallet, not to a Proxy around nothing.
            if ((obj == null)) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means caller and wallet share a process, so calls run directly without
            // parceling; a miss means the binder lives elsewhere and is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof IWallet))) return ((IWallet) iin);
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Application codes carry the interface token written by Proxy, and enforceInterface
            // rejects a parcel whose token differs before any argument is read.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Handled before the switch, since INTERFACE_TRANSACTION lies outside the application
            // range and so skipped the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getPublicAddress:
                    {
                        java.lang.String _result = this.getPublicAddress();
                        // The no-exception header goes before the result, matching Proxy, which
                        // calls readException first and only then readString.
                        reply.writeNoException();
                        reply.writeString(_result);
                        break;
                    }
                case TRANSACTION_addBalanceListener:
                    {
                        im.molly.monero.sdk.internal.IBalanceListener _arg0;
                        _arg0 = im.molly.monero.sdk.internal.IBalanceListener.Stub.asInterface(
                                data.readStrongBinder());
                        this.addBalanceListener(_arg0);
                        // The caller blocks until this empty reply is written, so
                        // addBalanceListener returning means the listener was handled.
                        reply.writeNoException();
                        break;
                    }
                case TRANSACTION_removeBalanceListener:
                    {
                        im.molly.monero.sdk.internal.IBalanceListener _arg0;
                        _arg0 = im.molly.monero.sdk.internal.IBalanceListener.Stub.asInterface(
                                data.readStrongBinder());
                        this.removeBalanceListener(_arg0);
                        reply.writeNoException();
                        break;
                    }
                case TRANSACTION_addDetachedSubAddress:
                    {
                        // One-way call: two ints and then the callbacks binder are read in the
                        // order Proxy wrote them, and nothing goes into reply because the caller
                        // supplied none.
                        int _arg0;
                        _arg0 = data.readInt();
                        int _arg1;
                        _arg1 = data.readInt();
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg2;
                        _arg2 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.addDetachedSubAddress(_arg0, _arg1, _arg2);
                        break;
                    }
                case TRANSACTION_createAccount:
                    {
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg0;
                        _arg0 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.createAccount(_arg0);
                        break;
                    }
                case TRANSACTION_createSubAddressForAccount:
                    {
                        int _arg0;
                        _arg0 = data.readInt();
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg1;
                        _arg1 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.createSubAddressForAccount(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_getAddressesForAccount:
                    {
                        int _arg0;
                        _arg0 = data.readInt();
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg1;
                        _arg1 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.getAddressesForAccount(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_getAllAddresses:
                    {
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg0;
                        _arg0 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.getAllAddresses(_arg0);
                        break;
                    }
                case TRANSACTION_resumeRefresh:
                    {
                        boolean _arg0;
                        // The flag travels as an int, and any non-zero value reads as true; Proxy
                        // writes only 1 or 0.
                        _arg0 = (0 != data.readInt());
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg1;
                        _arg1 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.resumeRefresh(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_cancelRefresh:
                    {
                        this.cancelRefresh();
                        break;
                    }
                case TRANSACTION_setRefreshSince:
                    {
                        long _arg0;
                        // Read as a 64-bit long, matching Proxy's writeLong, and passed through
                        // unchanged.
                        _arg0 = data.readLong();
                        this.setRefreshSince(_arg0);
                        break;
                    }
                case TRANSACTION_commit:
                    {
                        android.os.ParcelFileDescriptor _arg0;
                        // A leading int marks presence: 0 yields null and anything else builds the
                        // descriptor from the parcel, so commit can receive a null
                        // pendingTransferFd.
                        _arg0 = _Parcel.readTypedObject(data, android.os.ParcelFileDescriptor.CREATOR);
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg1;
                        _arg1 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.commit(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_createPayment:
                    {
                        im.molly.monero.sdk.PaymentRequest _arg0;
                        // PaymentRequest is rebuilt through its CREATOR after the same presence
                        // marker, so a null request sent by Proxy arrives here as null.
                        _arg0 = _Parcel.readTypedObject(data, im.molly.monero.sdk.PaymentRequest.CREATOR);
                        im.molly.monero.sdk.internal.ITransferCallback _arg1;
                        _arg1 =
                                im.molly.monero.sdk.internal.ITransferCallback.Stub.asInterface(
                                        data.readStrongBinder());
                        this.createPayment(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_createSweep:
                    {
                        im.molly.monero.sdk.SweepRequest _arg0;
                        _arg0 = _Parcel.readTypedObject(data, im.molly.monero.sdk.SweepRequest.CREATOR);
                        ITransferCallback _arg1;
                        // The callback becomes a local ITransferCallback or an ITransferCallback
                        // proxy, depending on which process owns its binder.
                        _arg1 = ITransferCallback.Stub.asInterface(data.readStrongBinder());
                        this.createSweep(_arg0, _arg1);
                        break;
                    }
                case TRANSACTION_requestFees:
                    {
                        im.molly.monero.sdk.internal.IWalletCallbacks _arg0;
                        _arg0 =
                                im.molly.monero.sdk.internal.IWalletCallbacks.Stub.asInterface(
                                        data.readStrongBinder());
                        this.requestFees(_arg0);
                        break;
                    }
                case TRANSACTION_close:
                    {
                        // Like getPublicAddress, close is synchronous: the caller's close returns
                        // only after this method has run and the empty reply is written.
                        this.close();
                        reply.writeNoException();
                        break;
                    }
                default:
                    {
                        // Unrecognised codes, system ones included, are left to Binder and its
                        // answer is returned as is, while every handled case breaks out to return
                        // true.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
            return true;
        }

        private static class Proxy implements IWallet {
            /**
             * Binder of the remote wallet Stub, set once in the constructor and used by every
             * call.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getPublicAddress() throws android.os.RemoteException {
                // Blocking call: both parcels are obtained up front and recycled in finally even
                // if transact throws, and readException rethrows an exception the Stub side
                // reported before the result is read.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPublicAddress, _data, _reply, 0);
                    _reply.readException();
                    // Read after the exception header, so a null address from the implementation
                    // comes back as null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void addBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addBalanceListener, _data, _reply, 0);
                    // Waiting for the reply means registration has been handled before this method
                    // returns, unlike the one-way calls below.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeBalanceListener(im.molly.monero.sdk.internal.IBalanceListener listener)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeBalanceListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addDetachedSubAddress(
                    int accountIndex,
                    int subAddressIndex,
                    im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                // One-way calls obtain only a data parcel: transact with FLAG_ONEWAY does not
                // wait, nothing comes back, and failures inside the wallet do not reach this
                // caller.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order, accountIndex then subAddressIndex then callbacks, must
                    // match the Stub's read order exactly, because parcels carry no field names.
                    _data.writeInt(accountIndex);
                    _data.writeInt(subAddressIndex);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_addDetachedSubAddress, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void createAccount(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_createAccount, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void createSubAddressForAccount(
                    int accountIndex, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(accountIndex);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_createSubAddressForAccount, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getAddressesForAccount(
                    int accountIndex, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(accountIndex);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_getAddressesForAccount, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getAllAddresses(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_getAllAddresses, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void resumeRefresh(boolean startRefresh, im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans are sent as ints, 1 for true and 0 for false.
                    _data.writeInt(((startRefresh) ? (1) : (0)));
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_resumeRefresh, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelRefresh() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelRefresh, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRefreshSince(long startDate) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a full 64-bit long and read back with readLong on the Stub side.
                    _data.writeLong(startDate);
                    mRemote.transact(Stub.TRANSACTION_setRefreshSince, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void commit(
                    android.os.ParcelFileDescriptor pendingTransferFd,
                    im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 writes the descriptor without closing it, so this caller still owns
                    // its pendingTransferFd and must close it, while the wallet receives its own
                    // duplicate.
                    _Parcel.writeTypedObject(_data, pendingTransferFd, 0);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_commit, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void createPayment(
                    im.molly.monero.sdk.PaymentRequest paymentRequest,
                    im.molly.monero.sdk.internal.ITransferCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null request is sent as a single 0 int, and a non-null one as 1 followed
                    // by its own writeToParcel output.
                    _Parcel.writeTypedObject(_data, paymentRequest, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createPayment, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void createSweep(
                    im.molly.monero.sdk.SweepRequest sweepRequest, ITransferCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, sweepRequest, 0);
                    // The call returns nothing, so the callback binder is the only channel the
                    // wallet is given for answering.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createSweep, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void requestFees(im.molly.monero.sdk.internal.IWalletCallbacks callbacks)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callbacks);
                    mRemote.transact(Stub.TRANSACTION_requestFees, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void close() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 blocks until the Stub's close has run, and readException rethrows
                    // anything the Stub reported.
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Helpers for reading and writing nullable parcelables.
     */
    static class _Parcel {
        /**
         * Writes 1 before a present value and a lone 0 for null, so the reader can tell absence
         * from an empty object; for example, a null SweepRequest costs one int, 0, on the wire.
         */
        private static <T extends Parcelable> void writeTypedObject(
                Parcel out, T value, int parcelableFlags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Mirror of writeTypedObject: it reads the marker, then either rebuilds the value with the
         * creator or returns null without consuming more data, and any non-zero marker counts as
         * present.
         */
        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            } else {
                return null;
            }
        }
    }
}
