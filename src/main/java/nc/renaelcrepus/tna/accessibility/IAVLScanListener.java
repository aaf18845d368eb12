/*
 * Binder interface for scan progress callbacks, in the usual Stub and Proxy shape. A caller holds
 * a Proxy, which writes the interface token and the arguments into a Parcel and sends a numbered
 * transaction. The receiving Stub's onTransact checks the token, reads the arguments in the same
 * order and calls the matching method on its subclass. Codes 1 to 5 map to scan start, scan
 * finish, crash, threat found and apps scanned, and both sides must keep that mapping and argument
 * order in step.
 */
package nc.renaelcrepus.tna.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.libsecurity.OHAVLAppInfo;

import java.util.List;

public interface IAVLScanListener extends IInterface {
    void onThreatFound(String str, String str2, String str3);

    void onCrash();

    void onScanStart();

    void onScanFinish();

    void onAppsScanned(List<OHAVLAppInfo> apps);

    public static abstract class Stub extends Binder implements IAVLScanListener {
        /**
         * The descriptor serves both as the token checked on each transaction and as the key for
         * local lookup, so it must be identical on both ends.
         */
        private static final String DESCRIPTOR = "com.example.libsecurity.IAVLScanListener";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly when caller and callee live in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAVLScanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A local implementation is returned as it is, so no parcels are used. Any other
            // binder is wrapped in a Proxy, and a null binder yields null.
            return (IAVLScanListener) ((iin == null || !(iin instanceof IAVLScanListener))
                    ? new Proxy(binder) : iin);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (what) {
                // Answers the framework's descriptor query without calling any listener method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1:
                    // enforceInterface throws if the parcel's token differs, so a transaction
                    // meant for another interface never reaches onScanStart.
                    data.enforceInterface(DESCRIPTOR);
                    this.onScanStart();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.onScanFinish();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // The three strings are read in the order Proxy.onThreatFound writes them;
                    // changing the order on either side would swap the arguments.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.onThreatFound(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCrash();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The list is read, passed to the implementation, then written back into the
                    // reply, so changes the implementation makes to it travel back to the caller.
                    List<OHAVLAppInfo> _list = data.createTypedArrayList(OHAVLAppInfo.CREATOR);
                    this.onAppsScanned(_list);
                    reply.writeNoException();
                    reply.writeTypedList(_list);
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(what, data, reply, flags);
        }

        public static class Proxy implements IAVLScanListener {
            /**
             * Every proxied call is sent through this remote binder.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onScanStart() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // Flags 0 makes the call synchronous: the caller blocks until the reply
                        // arrives.
                        this.mRemote.transact(1, _data, _reply, 0);
                        // readException rethrows an exception the Stub side reported in the reply
                        // in place of writeNoException.
                        _reply.readException();
                    } finally {
                        // Both parcels are recycled in finally, so they are released even when
                        // transact or readException throws.
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onScanFinish() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        this.mRemote.transact(2, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onThreatFound(String str1, String str2, String str3) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(str1);
                        _data.writeString(str2);
                        _data.writeString(str3);
                        this.mRemote.transact(4, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onCrash() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        this.mRemote.transact(3, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppsScanned(List<OHAVLAppInfo> appInfos) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // Each element is written through its own Parcelable writing, in list
                        // order.
                        _data.writeTypedList(appInfos);
                        this.mRemote.transact(5, _data, _reply, 0);
                        _reply.readException();
                        // Refills the caller's list from the copy the Stub wrote back, which makes
                        // appInfos both an input and an output.
                        _reply.readTypedList(appInfos, OHAVLAppInfo.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
