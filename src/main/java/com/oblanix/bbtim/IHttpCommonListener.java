/*
 * Carries two one-string callbacks, a success and an error, across a Binder boundary. A caller
 * holding an IBinder goes through Stub.asInterface. That yields the object itself when it lives in
 * this process, or else a Proxy that packs the string into a Parcel and sends it with a
 * transaction code. On the receiving side Stub.onTransact unpacks it by the same code and calls
 * the concrete onSuccess or onError. Proxy and Stub share only the descriptor string and the
 * codes, which must stay equal on both ends.
 */
package com.oblanix.bbtim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHttpCommonListener extends IInterface {

    public abstract class Stub extends Binder implements IHttpCommonListener {

        private static final String DESCRIPTOR = "com.oblanix.bbtim.IHttpCommonListener";
        /**
         * Codes 1 and 2 pick the method in onTransact; changing either on one side only would
         * route a call to the wrong method or down to super.onTransact.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onSuccess = 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in asInterface can
            // find it within the same process.
            attachInterface(this, "com.oblanix.bbtim.IHttpCommonListener");
        }

        public static IHttpCommonListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface =
                    binder.queryLocalInterface("com.oblanix.bbtim.IHttpCommonListener");
            // A local match is returned as is, so in-process calls run directly with no Parcel
            // work; any other binder, including one from another process, is wrapped in a Proxy.
            if (iinterface != null && (iinterface instanceof IHttpCommonListener)) {
                return (IHttpCommonListener) iinterface;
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
                case TRANSACTION_onSuccess:
                    // enforceInterface checks the token the Proxy wrote first and throws
                    // SecurityException on a mismatch, before the string is read.
                    data.enforceInterface("com.oblanix.bbtim.IHttpCommonListener");
                    String s = data.readString();
                    onSuccess(s);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.oblanix.bbtim.IHttpCommonListener");
                    String s1 = data.readString();
                    onError(s1);
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION is the Binder query for the descriptor; it answers with
                // just that string and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.oblanix.bbtim.IHttpCommonListener");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHttpCommonListener {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oblanix.bbtim.IHttpCommonListener";
            }

            @Override
            public void onSuccess(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.IHttpCommonListener");
                    data.writeString(s);
                    // Flags 0 makes this a blocking two-way call; readException then rethrows on
                    // this side any exception the remote onSuccess reported.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oblanix.bbtim.IHttpCommonListener");
                    data.writeString(s);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public abstract void onSuccess(String s) throws RemoteException;

    public abstract void onError(String s) throws RemoteException;
}
