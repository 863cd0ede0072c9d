package com.oblanix.bbtim;

/**
 * Binder interface of the IM service facade (IMFacade). The service runs in the app's process, so
 * asInterface hands back the local Stub and no Proxy is needed.
 */
public interface IFacade extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IFacade
    {
        private static final String DESCRIPTOR = "com.oblanix.bbtim.IFacade";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.oblanix.bbtim.IFacade interface. Only a binder of
         * this process carries one; any other gives null.
         */
        public static IFacade asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IFacade))) {
                return ((IFacade)iin);
            }
            return null;
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
    }

    IPusherConnection createConnection(String loginId, String token, IConnectListener listener) throws android.os.RemoteException;
    void disconnect() throws android.os.RemoteException;
    int getConnectionState() throws android.os.RemoteException;
    IConversationManager getConversationManager() throws android.os.RemoteException;
    void subcribeGloableNotificationChannel() throws android.os.RemoteException;
}
