/*
 * Binder IPC contract for four connection-state callbacks, in the standard AIDL layout. A receiver
 * extends Stub, whose onTransact checks the interface token and routes each transaction code to
 * the matching method. A sender gets an object through asInterface: the Stub itself when it lives
 * in the same process, or else a Proxy that writes the token, calls transact and rethrows any
 * exception the receiver reported. Both sides have to agree on the descriptor and on the code
 * assigned to each method.
 */
package com.oblanix.bbtim;

public interface IConnectListener extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IConnectListener
    {
        /**
         * Identifies the interface in queryLocalInterface, in replies to INTERFACE_TRANSACTION and
         * as the token each call writes and enforceInterface checks.
         */
        private static final String DESCRIPTOR = "com.oblanix.bbtim.IConnectListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering the descriptor lets asInterface in the same process find this object and
            // skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.oblanix.bbtim.IConnectListener interface,
         * generating a proxy if needed.
         */
        public static IConnectListener asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // A local match means the implementation lives in this process, so calls reach it
            // directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IConnectListener))) {
                return ((IConnectListener)iin);
            }
            return new IConnectListener.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query so a caller can tell which
                    // interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnected:
                {
                    // Throws instead of calling the method when the incoming token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    // Writes the no-exception header that the Proxy's readException consumes; none
                    // of the four methods returns a value, so nothing else goes into the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnecting:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnecting();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnecting:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnecting();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnectListener
        {
            private android.os.IBinder remote;
            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }

            public String getDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override public void onConnected() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call: the calling thread waits until the
                    // receiver's onTransact has finished.
                    remote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    // Rethrows on the calling side an exception the receiver wrote into the reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool and are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void onDisconnected() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void onConnecting() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_onConnecting, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void onDisconnecting() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_onDisconnecting, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in method order, onConnected at +0
         * through onDisconnecting at +3; the Proxy and onTransact must use the same numbering or
         * calls reach the wrong method.
         */
        static final int TRANSACTION_onConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConnecting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDisconnecting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    void onConnected() throws android.os.RemoteException;
    void onDisconnected() throws android.os.RemoteException;
    void onConnecting() throws android.os.RemoteException;
    void onDisconnecting() throws android.os.RemoteException;
}
