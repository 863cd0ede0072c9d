package com.oblanix.bbtim;

/**
 * Binder interface of the conversation manager (ConversationManager). In-process only: asInterface
 * hands back the local Stub.
 */
public interface IConversationManager extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IConversationManager
    {
        private static final String DESCRIPTOR = "com.oblanix.bbtim.IConversationManager";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.oblanix.bbtim.IConversationManager interface. Only a
         * binder of this process carries one; any other gives null.
         */
        public static IConversationManager asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IConversationManager))) {
                return ((IConversationManager)iin);
            }
            return null;
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
    }

    void createConversation(String loginId, int conversationType, String orderId, ISubcribeListener listener) throws android.os.RemoteException;
    void removeConversation(String conversationId) throws android.os.RemoteException;
    IConversation getConversation(String conversationId) throws android.os.RemoteException;
}
