/*
 * Defines the callback contract through which the location service reports position and proximity
 * events to a client, along with the Binder code that carries those calls across processes. A
 * caller that gets an IGpsCallback from Stub.asInterface receives one of two things. If the
 * receiver lives in the same process, it gets the receiver object itself. Otherwise it gets a
 * Proxy that packs each call into a Parcel and sends it one-way to the remote Binder. On the
 * receiving side Stub.onTransact unpacks the Parcel by transaction code and calls the matching
 * abstract method on the subclass, while Proxy.sDefaultImpl is a single static fallback that the
 * proxies use only when the remote side reports a transaction as unhandled.
 */
package qualevel.location.service;

public interface IGpsCallback extends android.os.IInterface {
    /**
     * {@link Default} implementation for {@link IGpsCallback}.
     */
    public static class Default implements IGpsCallback {
        @Override
        public void positionChanged(double latitude, double longitude) {
        }

        @Override
        public void proximityAlertIn(int index, String pushTxt) {
        }

        @Override
        public void proximityAlertInMulti(java.util.List<GpsPair> inList) {
        }

        @Override
        public void proximityAlertNone() {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Having no Binder, a Default instance passed through Parcel.writeStrongBinder arrives
            // as null on the other side.
            return null;
        }
    }

    public static abstract class Stub extends android.os.Binder implements IGpsCallback {
        private static final String DESCRIPTOR = "qualevel.location.service.IGpsCallback";
        /**
         * These codes are offsets from FIRST_CALL_TRANSACTION and form the wire contract: Proxy
         * sends them and onTransact switches on them, so both processes must give each method the
         * same number; the numbering does not follow declaration order, e.g. positionChanged is +2
         * while proximityAlertIn is +0.
         */
        public static final int TRANSACTION_positionChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 2);
        public static final int TRANSACTION_proximityAlertIn = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 0);

        public static final int TRANSACTION_proximityAlertInMulti = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 1);

        public static final int TRANSACTION_proximityAlertNone = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 3);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this Binder return the object
            // itself, which is how asInterface avoids a Proxy inside one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGpsCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process registered
            // under this descriptor; anything else falls through to a new Proxy, so each such call
            // creates a fresh wrapper.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGpsCallback))) {
                return ((IGpsCallback) iin);
            }
            return new Proxy(obj);
        }

        public static IGpsCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set at most once: any call after a successful one throws, while
         * passing null returns false and leaves the slot empty, so a later call may still set it.
         */
        public static boolean setDefaultImpl(IGpsCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION answers a descriptor query and is handled before any
                // interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_proximityAlertIn: {
                    // enforceInterface checks the token that Proxy writes first with
                    // writeInterfaceToken and throws if it names another interface; nothing is
                    // written to reply here because callers send these methods one-way.
                    data.enforceInterface(descriptor);
                    this.proximityAlertIn(data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_proximityAlertInMulti: {
                    data.enforceInterface(descriptor);
                    // createTypedArrayList reads what Proxy wrote with writeTypedList, rebuilding
                    // each element through GpsPair.CREATOR.
                    this.proximityAlertInMulti(data.createTypedArrayList(GpsPair.CREATOR));
                    return true;
                }
                case TRANSACTION_positionChanged: {
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the first double read is latitude
                    // and the second longitude, matching the write order in Proxy.positionChanged.
                    this.positionChanged(data.readDouble(), data.readDouble());
                    return true;
                }
                case TRANSACTION_proximityAlertNone: {
                    data.enforceInterface(descriptor);
                    this.proximityAlertNone();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // reserved codes and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IGpsCallback {
            /**
             * Shared by every Proxy instance and read through Stub.getDefaultImpl; null unless
             * setDefaultImpl has succeeded.
             */
            public static IGpsCallback sDefaultImpl;
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void positionChanged(double latitude, double longitude)
                throws android.os.RemoteException {
                // Parcels come from a pool, and the finally block returns this one even when
                // transact throws. With FLAG_ONEWAY and a null reply, the caller does not wait for
                // the receiver to run the method, and no exception from the receiver comes back.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("qualevel.location.service.IGpsCallback");
                    _data.writeDouble(latitude);
                    _data.writeDouble(longitude);
                    boolean _status = mRemote.transact(TRANSACTION_positionChanged, _data, null,
                        FLAG_ONEWAY);
                    // A false status means the receiver did not handle the code; the call is then
                    // repeated on the default implementation if one is set, and otherwise dropped
                    // without error.
                    if (!_status && IGpsCallback.Stub.getDefaultImpl() != null) {
                        IGpsCallback.Stub.getDefaultImpl().positionChanged(latitude, longitude);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void proximityAlertIn(int gpsPairIndex, String pushTxt)
                throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("qualevel.location.service.IGpsCallback");
                    _data.writeInt(gpsPairIndex);
                    _data.writeString(pushTxt);
                    boolean _status = mRemote.transact(TRANSACTION_proximityAlertIn, _data, null,
                        FLAG_ONEWAY);
                    if (!_status && IGpsCallback.Stub.getDefaultImpl() != null) {
                        IGpsCallback.Stub.getDefaultImpl().proximityAlertIn(gpsPairIndex, pushTxt);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void proximityAlertInMulti(java.util.List<GpsPair> inList)
                throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("qualevel.location.service.IGpsCallback");
                    // writeTypedList writes the list length and then each element; a null list is
                    // encoded so that createTypedArrayList on the receiver rebuilds null.
                    _data.writeTypedList(inList);
                    boolean _status = mRemote.transact(TRANSACTION_proximityAlertInMulti, _data,
                        null, FLAG_ONEWAY);
                    if (!_status && IGpsCallback.Stub.getDefaultImpl() != null) {
                        IGpsCallback.Stub.getDefaultImpl().proximityAlertInMulti(inList);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void proximityAlertNone() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // With no arguments only the interface token is sent, and the receiver still
                    // checks it before calling proximityAlertNone.
                    _data.writeInterfaceToken("qualevel.location.service.IGpsCallback");
                    boolean _status = mRemote.transact(TRANSACTION_proximityAlertNone, _data, null,
                        FLAG_ONEWAY);
                    if (!_status && IGpsCallback.Stub.getDefaultImpl() != null) {
                        IGpsCallback.Stub.getDefaultImpl().proximityAlertNone();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void positionChanged(double latitude, double longitude) throws android.os.RemoteException;

    /**
     * The service fills gpsPairIndex and pushTxt from the nearest in-range pair's index and name.
     */
    void proximityAlertIn(int gpsPairIndex, String pushTxt) throws android.os.RemoteException;

    void proximityAlertInMulti(java.util.List<GpsPair> inList) throws android.os.RemoteException;

    void proximityAlertNone() throws android.os.RemoteException;
}
