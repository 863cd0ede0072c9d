/*
 * Lets a client drive a connection held by another component over Binder. The client starts it
 * with connect, stops it with disconnect, polls its int state, and obtains a conversation manager
 * as a further Binder interface. Calls go through Stub.asInterface, which returns the local object
 * in the same process or a Proxy. The Proxy writes arguments into a Parcel in a fixed order and
 * sends one of four transaction codes. Stub.onTransact reads them back in the same order, calls
 * the concrete method, and writes any result into the reply after the no-exception header.
 * Listener and manager objects cross as strong binders, so later calls on them reach the process
 * that created them.
 */
package com.oblanix.bbtim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPusherConnection extends IInterface {

    public abstract class Stub extends Binder implements IPusherConnection {

        private static final String DESCRIPTOR = "com.oblanix.bbtim.IPusherConnection";
        /**
         * Codes 1 to 4 identify connect, disconnect, getState and getConversationManager; each
         * must be the same in Stub and Proxy.
         */
        static final int TRANSACTION_getConversationManager = 4;
        static final int TRANSACTION_getState = 3;
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disconnect = 2;

        public Stub() {
            attachInterface(this, "com.oblanix.bbtim.IPusherConnection");
        }

        public static IPusherConnection asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("com.oblanix.bbtim.IPusherConnection");
            // Same-process binders registered by the Stub constructor are returned directly;
            // others are wrapped in a Proxy.
            if (iinterface != null && (iinterface instanceof IPusherConnection)) {
                return (IPusherConnection) iinterface;
            } else {
                return new Proxy(binder);
            }

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_connect:
                    data.enforceInterface("com.oblanix.bbtim.IPusherConnection");
                    // The two strings are read in the order the Proxy wrote them, appkey first
                    // then userId, and the listener binder comes after both.
                    String s = data.readString();
                    String s1 = data.readString();
                    // The incoming binder is turned back into an IConnectListener, so the
                    // implementation can call that listener across the process boundary.
                    com.oblanix.bbtim.IConnectListener iconnectlistener =
                            com.oblanix.bbtim.IConnectListener.Stub.asInterface(data.readStrongBinder());
                    connect(s, s1, iconnectlistener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface("com.oblanix.bbtim.IPusherConnection");
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface("com.oblanix.bbtim.IPusherConnection");
                    int i = getState();
                    // The no-exception header must come before the int, because Proxy.getState
                    // calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_getConversationManager:
                    data.enforceInterface("com.oblanix.bbtim.IPusherConnection");
                    com.oblanix.bbtim.IConversationManager iconversationmanager =
                            getConversationManager();
                    reply.writeNoException();
                    // A null manager is sent as a null binder rather than failing here.
                    reply.writeStrongBinder((iconversationmanager != null) ?
                            iconversationmanager.asBinder() : null);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.oblanix.bbtim.IPusherConnection");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPusherConnection {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oblanix.bbtim.IPusherConnection";
            }

            public void connect(String s, String s1, com.oblanix.bbtim.IConnectListener iconnectlistener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.IPusherConnection");
                    data.writeString(s);
                    data.writeString(s1);
                    // The listener travels as its binder, or as null when none is given;
                    // Stub.onTransact reads it last.
                    data.writeStrongBinder((iconnectlistener != null) ? iconnectlistener.asBinder
                            () : null);
                    // Flags 0 makes the call block until connect returns on the remote side;
                    // readException then rethrows any exception it reported.
                    mRemote.transact(Stub.TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void disconnect()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.IPusherConnection");
                    mRemote.transact(Stub.TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getState()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int i;
                    data.writeInterfaceToken("com.oblanix.bbtim.IPusherConnection");
                    mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    // Read after readException, matching the order the Stub writes the reply; a
                    // remote exception surfaces before any int is read.
                    i = reply.readInt();
                    return i;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IConversationManager getConversationManager()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    com.oblanix.bbtim.IConversationManager iconversationmanager;

                    data.writeInterfaceToken("com.oblanix.bbtim.IPusherConnection");
                    mRemote.transact(Stub.TRANSACTION_getConversationManager, data, reply, 0);
                    reply.readException();
                    // The returned binder is handed to IConversationManager.Stub.asInterface, so
                    // further manager calls go through that interface.
                    iconversationmanager =
                            com.oblanix.bbtim.IConversationManager.Stub.asInterface(
                                    reply.readStrongBinder());
                    return iconversationmanager;
                } finally {
                    // Parcels are recycled on every path, including when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public abstract int getState() throws RemoteException;

    public abstract void connect(String appkey, String userId, IConnectListener
            iconnectlistener) throws RemoteException;

    public abstract void disconnect() throws RemoteException;

    public abstract IConversationManager getConversationManager() throws RemoteException;
}
