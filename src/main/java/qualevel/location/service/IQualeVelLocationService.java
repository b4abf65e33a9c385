/*
 * Defines the request side of the location service: a client registers a package name with a list
 * of GpsPair targets, hands over an IGpsCallback for reports, and can clear that callback again.
 * Stub.asInterface gives same-process callers the service object directly and remote callers a
 * Proxy. Each Proxy method writes the interface token and arguments into a Parcel, makes a
 * blocking transaction, and rethrows any exception recorded in the reply. Stub.onTransact reads
 * the same fields in the same order, calls the subclass method and records success in the reply.
 * Unlike the callback interface, every call here waits for the service to finish.
 */
package qualevel.location.service;

public interface IQualeVelLocationService extends android.os.IInterface {
    /**
     * {@link Default} implementation for {@link IQualeVelLocationService}.
     */
    public static class Default implements IQualeVelLocationService {
        @Override
        public void registGpsList(String pkgName, java.util.List<GpsPair> gpsList) {
        }

        @Override
        public void registerCallback(IGpsCallback mCallback) {
        }

        @Override
        public void unregisterCallback() {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends android.os.Binder implements IQualeVelLocationService {
        private static final String DESCRIPTOR = "qualevel.location.service.IQualeVelLocationService";
        /**
         * The codes number the methods 0 to 2 above FIRST_CALL_TRANSACTION; sender and receiver
         * must agree on each value for dispatch to reach the right method.
         */
        public static final int TRANSACTION_registGpsList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 1);

        public static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 2);

        public Stub() {
            // Attaching the descriptor makes queryLocalInterface return this object, so a client
            // bound in the same process talks to it without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IQualeVelLocationService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IQualeVelLocationService))) {
                return ((IQualeVelLocationService) iin);
            }
            // A Binder from another process, or one registered under a different descriptor, is
            // wrapped in a new Proxy here.
            return new Proxy(obj);
        }

        public static IQualeVelLocationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Same rule as the callback interface: one successful non-null set, a throw on any later
         * attempt, and false with no change for null.
         */
        public static boolean setDefaultImpl(IQualeVelLocationService impl) {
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_registGpsList: {
                    data.enforceInterface(descriptor);
                    // The reads mirror Proxy.registGpsList: package name first, then the typed
                    // list rebuilt through GpsPair.CREATOR.
                    this.registGpsList(data.readString(), data.createTypedArrayList(GpsPair.CREATOR));
                    // writeNoException is written only after the method returns and marks success,
                    // so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    // The callback arrives as a Binder, and asInterface turns it into one of three
                    // things: the client's own object when both ends share a process, a Proxy
                    // otherwise, or null when the client sent null.
                    this.registerCallback(IGpsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    this.unregisterCallback();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Binder.onTransact handles the framework's reserved codes and reports any
                    // other code as unhandled, which gives the caller a false status.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IQualeVelLocationService {
            public static IQualeVelLocationService sDefaultImpl;
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registGpsList(String pkgName, java.util.List<GpsPair> gpsList)
                throws android.os.RemoteException {
                // Two pooled Parcels are needed because this call waits for a reply; both are
                // recycled in the finally block whatever the outcome.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("qualevel.location.service.IQualeVelLocationService");
                    _data.writeString(pkgName);
                    _data.writeTypedList(gpsList);
                    // Flag 0 makes the transaction synchronous, so the caller blocks until the
                    // service's onTransact returns.
                    boolean _status =
                        mRemote.transact(TRANSACTION_registGpsList, _data, _reply, 0);
                    if (!_status && IQualeVelLocationService.Stub.getDefaultImpl() != null) {
                        IQualeVelLocationService.Stub.getDefaultImpl().registGpsList(pkgName,
                            gpsList);
                        return;
                    }
                    // readException rethrows, in this process, an exception the service recorded
                    // in the reply; a normal return means writeNoException was written.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IGpsCallback mCallback)
                throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("qualevel.location.service.IQualeVelLocationService");
                    // Only the callback's Binder crosses the process boundary, and a null callback
                    // is sent as a null Binder. A Default instance is also sent as null because
                    // its asBinder returns null.
                    _data.writeStrongBinder((((mCallback != null)) ?
                        (mCallback.asBinder()) :
                        (null)));
                    boolean _status =
                        mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // On a false status the call is repeated on the default implementation, which
                    // receives the original callback object rather than its Binder.
                    if (!_status && IQualeVelLocationService.Stub.getDefaultImpl() != null) {
                        IQualeVelLocationService.Stub.getDefaultImpl().registerCallback(mCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Only the token is written; no argument says which callback to drop because
                    // the service keeps just one.
                    _data.writeInterfaceToken("qualevel.location.service.IQualeVelLocationService");
                    boolean _status =
                        mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && IQualeVelLocationService.Stub.getDefaultImpl() != null) {
                        IQualeVelLocationService.Stub.getDefaultImpl().unregisterCallback();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void registGpsList(String pkgName, java.util.List<GpsPair> gpsList)
        throws android.os.RemoteException;

    /**
     * The service stores a single reference, so registering replaces any callback registered
     * before.
     */
    void registerCallback(IGpsCallback mCallback) throws android.os.RemoteException;

    void unregisterCallback() throws android.os.RemoteException;
}
