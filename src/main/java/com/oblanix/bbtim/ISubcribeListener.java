/*
 * Reports subscription results across a Binder boundary through three callbacks. onSuccess carries
 * no data, onError carries an int and a string, and onEvent carries three strings. A caller gets
 * the listener from Stub.asInterface, which hands back the local object when it lives in this
 * process and a Proxy otherwise. Each Proxy method writes the descriptor token and its arguments
 * into a Parcel, sends its transaction code and waits. Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the concrete method.
 */
package com.oblanix.bbtim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISubcribeListener extends IInterface {

    public abstract class Stub extends Binder implements ISubcribeListener {

        private static final String DESCRIPTOR = "com.oblanix.bbtim.ISubcribeListener";
        /**
         * Codes 1 to 3 map to onSuccess, onError and onEvent; Stub and Proxy must use the same
         * values.
         */
        static final int TRANSACTION_onEvent = 3;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onSuccess = 1;

        public Stub() {
            attachInterface(this, "com.oblanix.bbtim.ISubcribeListener");
        }

        public static ISubcribeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("com.oblanix.bbtim.ISubcribeListener");
            // Local listeners are used directly, skipping marshaling; remote ones get a Proxy.
            if (iinterface != null && (iinterface instanceof ISubcribeListener)) {
                return (ISubcribeListener) iinterface;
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
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.oblanix.bbtim.ISubcribeListener");
                    // onSuccess carries no arguments, so only the token is checked before the
                    // call.
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.oblanix.bbtim.ISubcribeListener");
                    // The int is read before the string because the Proxy writes it first;
                    // swapping the order on either side alone would garble both values.
                    int i = data.readInt();
                    String s = data.readString();
                    onError(i, s);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface("com.oblanix.bbtim.ISubcribeListener");
                    // Three strings are read in write order, so the Proxy's first argument becomes
                    // the first parameter of onEvent, and so on.
                    String s1 = data.readString();
                    String s2 = data.readString();
                    String s3 = data.readString();
                    onEvent(s1, s2, s3);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.oblanix.bbtim.ISubcribeListener");
                    return true;
            }
            // Codes not listed fall to Binder's own handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISubcribeListener {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oblanix.bbtim.ISubcribeListener";
            }

            @Override
            public void onSuccess()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.ISubcribeListener");
                    // A blocking call with only the token in the parcel; readException rethrows
                    // anything the remote onSuccess reported.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int i, String s)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.ISubcribeListener");
                    // The order here, int then string, must match the reads in onTransact.
                    data.writeInt(i);
                    data.writeString(s);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEvent(String s, String s1, String s2)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.ISubcribeListener");
                    data.writeString(s);
                    data.writeString(s1);
                    data.writeString(s2);
                    mRemote.transact(Stub.TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool whether or not the transaction succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public abstract void onSuccess() throws RemoteException;

    public abstract void onError(int i, String s) throws RemoteException;

    public abstract void onEvent(String s, String s1, String s2) throws RemoteException;
}
