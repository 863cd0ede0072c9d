/*
 * Declares the operations on one chat conversation as a Binder object: an implementation extends
 * Stub, which registers itself under DESCRIPTOR so that a local queryLocalInterface finds it.
 * Results of the send and history calls come back through the listener passed in; getLocalHistory
 * also returns a list directly.
 */
package com.oblanix.bbtim;

/**
 * Binder interface of one conversation (Conversation). In-process only.
 */
public interface IConversation extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IConversation
    {
        private static final String DESCRIPTOR = "com.oblanix.bbtim.IConversation";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object as the local interface for DESCRIPTOR, so queryLocalInterface
            // with that string returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override public android.os.IBinder asBinder()
        {
            // The stub is itself the Binder.
            return this;
        }
    }

    void create(ISubcribeListener listener) throws android.os.RemoteException;
    boolean isOpen() throws android.os.RemoteException;
    void remove() throws android.os.RemoteException;
    void addMessageListener(IMessageListener listener) throws android.os.RemoteException;
    void addFingerTypingListener(IMessageListener listener) throws android.os.RemoteException;
    void sendMessage(String message, IHttpCommonListener listener) throws android.os.RemoteException;
    void sendFingerTyping() throws android.os.RemoteException;
    void getHistory(int pageIndex, int pageSize, IHttpCommonListener listener) throws android.os.RemoteException;
    void getRemoteHistory(int pageIndex, int pageSize, long startTime, long endTime, boolean descending, IHttpCommonListener listener) throws android.os.RemoteException;
    java.util.List getLocalHistory(int pageIndex, int pageSize, IHttpCommonListener listener) throws android.os.RemoteException;
}
