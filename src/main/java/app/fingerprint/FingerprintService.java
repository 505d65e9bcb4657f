/*
 * Client side of a Binder interface to a remote service named by a fixed descriptor string.
 * Stub.asInterface turns an IBinder into a FingerprintService: it uses the in-process object when
 * there is one, and otherwise wraps the binder in Proxy. Each Proxy method follows the same
 * sequence. It writes the interface token and the helper's binder into a pooled Parcel, runs a
 * blocking transact with a per-method code, and rethrows any remote exception. It then reads the
 * result, if any, and recycles both parcels.
 */
package app.fingerprint;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method sends the helper only as its binder; a null helper is written as a null binder
 * rather than rejected on this side.
 */
public interface FingerprintService extends IInterface {
    int[] getKeys(CaptureGuideHelper helper) throws RemoteException;

    boolean isBusy(CaptureGuideHelper helper) throws RemoteException;

    void setKeys(CaptureGuideHelper helper, int[] keys) throws RemoteException;

    void stopRequest(CaptureGuideHelper helper) throws RemoteException;

    public abstract static class Stub extends Binder implements FingerprintService {
        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process under the same descriptor, and then calls skip marshalling;
         * otherwise each call goes through a new Proxy.
         */
        public static FingerprintService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.fingerprints.service.IFingerprintService");
                return local != null && local instanceof FingerprintService ? (FingerprintService) local : new Stub.Proxy(binder);
            }
        }

        /**
         * Holds only the remote binder, so a Proxy has no state of its own beyond the target it
         * forwards to.
         */
        private static class Proxy implements FingerprintService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int[] getKeys(CaptureGuideHelper helper) throws RemoteException {
                // Both parcels come from the Parcel pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int[] result;
                try {
                    // The token goes first so the receiving side can check the descriptor before
                    // reading arguments; it must equal the string used in asInterface.
                    data.writeInterfaceToken("com.fingerprints.service.IFingerprintService");
                    IBinder helperBinder;
                    if (helper != null) {
                        helperBinder = helper.asBinder();
                    } else {
                        helperBinder = null;
                    }

                    data.writeStrongBinder(helperBinder);
                    // Flag 0 makes this a synchronous call that blocks until the reply is filled;
                    // the code 8 selects which remote method runs and must match the receiver's
                    // numbering.
                    this.remote.transact(8, data, reply, 0);
                    // The reply starts with an exception header, so readException must run before
                    // the result is read; it rethrows an exception written by the remote side.
                    reply.readException();
                    // createIntArray reads a length and then that many ints; a written length of
                    // -1 yields null instead of an array.
                    result = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isBusy(CaptureGuideHelper helper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.fingerprints.service.IFingerprintService");
                    IBinder helperBinder;
                    if (helper != null) {
                        helperBinder = helper.asBinder();
                    } else {
                        helperBinder = null;
                    }

                    data.writeStrongBinder(helperBinder);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The boolean arrives as an int, and any non-zero value counts as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setKeys(CaptureGuideHelper helper, int[] keys) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.fingerprints.service.IFingerprintService");
                    IBinder helperBinder;
                    if (helper != null) {
                        helperBinder = helper.asBinder();
                    } else {
                        helperBinder = null;
                    }

                    data.writeStrongBinder(helperBinder);
                    // writeIntArray writes the length and then the elements; a null array is sent
                    // as length -1.
                    data.writeIntArray(keys);
                    this.remote.transact(4, data, reply, 0);
                    // Nothing is read back, but readException still surfaces a failure raised by
                    // the remote side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void stopRequest(CaptureGuideHelper helper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.fingerprints.service.IFingerprintService");
                    IBinder helperBinder;
                    if (helper != null) {
                        helperBinder = helper.asBinder();
                    } else {
                        helperBinder = null;
                    }

                    data.writeStrongBinder(helperBinder);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
