/*
 * Delivers received messages, each as one string, across a Binder boundary through a single
 * callback, onMesssageReceive. Stub.asInterface returns the in-process object when the binder was
 * registered locally. Otherwise it returns a Proxy that writes the descriptor token and the string
 * and sends transaction 1. Stub.onTransact on the other end checks the token, reads the string and
 * calls the concrete implementation.
 */
package com.oblanix.bbtim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageListener extends IInterface {

    public abstract class Stub extends Binder implements IMessageListener {

        private static final String DESCRIPTOR = "com.oblanix.bbtim.IMessageListener";
        /**
         * The only method code; Proxy and Stub must agree on it, or calls fall through to
         * super.onTransact.
         */
        static final int TRANSACTION_onMesssageReceive = 1;

        public Stub() {
            attachInterface(this, "com.oblanix.bbtim.IMessageListener");
        }

        public static IMessageListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("com.oblanix.bbtim.IMessageListener");
            // A local object is returned directly, skipping marshaling; otherwise the binder is
            // wrapped in a Proxy.
            if (iinterface != null && (iinterface instanceof IMessageListener)) {
                return (IMessageListener) iinterface;
            } else {
                return new Proxy(binder);
            }

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onMesssageReceive:
                    data.enforceInterface("com.oblanix.bbtim.IMessageListener");
                    // Reads the one string the Proxy wrote after the token; a null written on the
                    // sending side arrives here as null.
                    String s = data.readString();
                    onMesssageReceive(s);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.oblanix.bbtim.IMessageListener");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMessageListener {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oblanix.bbtim.IMessageListener";
            }

            @Override
            public void onMesssageReceive(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.IMessageListener");
                    data.writeString(s);
                    // Blocks until the remote side returns; readException rethrows any exception
                    // it reported, and the finally block recycles both parcels either way.
                    mRemote.transact(Stub.TRANSACTION_onMesssageReceive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public abstract void onMesssageReceive(String s) throws RemoteException;
}
