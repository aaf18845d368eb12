/*
 * Binder interface with one call. Stub is the service side: it answers transaction 1 with the
 * result of isCharging. Proxy is the client side that sends that transaction. asInterface chooses
 * between the local object and a proxy. Both sides must agree on DESCRIPTOR and the transaction
 * code.
 */
package nc.renaelcrepus.tna.moc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The battery-state provider's binder: whether the device is charging. */
public interface BatteryStateManager extends IInterface {
    boolean isCharging() throws RemoteException;

    abstract class Stub extends Binder implements BatteryStateManager {
        private static final String DESCRIPTOR = "nc.renaelcrepus.tna.moc.BatteryStateManager";
        private static final int TRANSACTION_IS_CHARGING = 1;

        public Stub() {
            // attachInterface makes queryLocalInterface return this object inside its own process,
            // which lets asInterface skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object where the binder lives in this process, else a Proxy; null for null. */
        public static BatteryStateManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof BatteryStateManager ? (BatteryStateManager) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers with the descriptor, letting a caller check which
            // interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_IS_CHARGING) {
                // enforceInterface throws SecurityException when the caller's interface token
                // differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean charging = this.isCharging();
                reply.writeNoException();
                // The Boolean crosses as an int, 1 or 0, matching the readInt() != 0 in Proxy.
                reply.writeInt(charging ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BatteryStateManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isCharging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_IS_CHARGING, data, reply, 0);
                    // readException rethrows an exception the remote side wrote; the finally
                    // recycles both parcels even when transact throws RemoteException.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
