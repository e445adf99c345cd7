/*
 * Defines a two-call Binder contract for reading a device id and asking whether an id is
 * supported, with a local stub and a remote proxy. asInterface returns the in-process object when
 * the binder's local interface matches the descriptor and otherwise wraps the binder in
 * DeviceIdProxy. Each proxy call writes the interface token, sends transaction 1 or 3, rethrows
 * any exception the remote side reported and then reads the reply. The stub's onTransact checks
 * the same token and writes the matching reply. Both sides must agree on the descriptor string and
 * the codes, or calls fail the token check or fall through to the Binder default.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ZUI 设备 ID 服务的 Binder 接口
 */
public interface DeviceIdInterface extends IInterface {
    /**
     * local-side IPC implementation stub class
     */
    public static abstract class DeviceIdStub extends Binder implements DeviceIdInterface {
        public DeviceIdStub() {
            // Registering the descriptor lets queryLocalInterface find this stub, so asInterface
            // gives in-process callers the object itself instead of a proxy.
            attachInterface(this, "com.zui.deviceidservice.IDeviceidInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Serves the proxy's transactions: 1 reads the id, 3 asks whether it is supported.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 3) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws SecurityException when the caller's token differs from the
            // descriptor, so a mismatched call gets no reply payload.
            data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
            // The no-exception header must come first because the proxy calls readException before
            // reading the value.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString(getId());
            } else {
                // Booleans travel as int 1 or 0; the proxy treats any non-zero int as true.
                reply.writeInt(isSupported() ? 1 : 0);
            }
            return true;
        }

        public static DeviceIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (queryLocalInterface != null && (queryLocalInterface instanceof DeviceIdInterface)) {
                return (DeviceIdInterface) queryLocalInterface;
            }
            // A remote binder is wrapped, so every call on the result goes through transact.
            return new DeviceIdProxy(iBinder);
        }

        public static class DeviceIdProxy implements DeviceIdInterface {
            public IBinder remote;

            public DeviceIdProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception written by the remote side, so a failed
                    // call never reaches readString.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    String getId() throws RemoteException;

    boolean isSupported() throws RemoteException;
}
