// Replaces the Monero wallet SDK's node client binder interface, which no registry serves.
package im.molly.monero.sdk.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries the wallet's daemon requests to a remote node. The call is two-way: it returns the
 * node's response body, or null when no node answered with success.
 */
public interface IHttpRpcClient extends IInterface {
    String DESCRIPTOR = "im.molly.monero.sdk.internal.IHttpRpcClient";

    byte[] callRpc(String method, String path, byte[] body) throws RemoteException;

    abstract class Stub extends Binder implements IHttpRpcClient {
        static final int TRANSACTION_callRpc = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHttpRpcClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHttpRpcClient) {
                return (IHttpRpcClient) iin;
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
            if (code == TRANSACTION_callRpc) {
                data.enforceInterface(DESCRIPTOR);
                String method = data.readString();
                String path = data.readString();
                byte[] body = data.createByteArray();
                byte[] _result = this.callRpc(method, path, body);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHttpRpcClient {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public byte[] callRpc(String method, String path, byte[] body) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    _data.writeString(path);
                    _data.writeByteArray(body);
                    mRemote.transact(TRANSACTION_callRpc, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
