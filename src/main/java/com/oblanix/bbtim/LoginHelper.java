/*
 * Keeps one IM login per process: connect binds IMService, the bound facade opens a Pusher
 * connection with the stored login id and token, and each connected event reports success to the
 * caller's callback. getInstance creates the single instance and ignores the arguments of later
 * calls until disconnect unbinds the service and clears the instance, so the next getInstance can
 * carry a new login. Binding is asynchronous, so the connection starts from onServiceConnected
 * rather than from connect itself.
 */
package com.oblanix.bbtim;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oblanix.bbtim.im.BBTCallback;
import com.oblanix.bbtim.im.ConnectListener;
import com.oblanix.bbtim.im.service.IMService;

/**
 * The IM login of the process: binds IMService and opens the Pusher connection for one login id
 * and token. The first getInstance fixes them until disconnect.
 */
public class LoginHelper {

    private static LoginHelper sInstance;

    private Application mApp;
    private String mLoginId;
    private String mToken;
    private IFacade mService;
    /**
     * True from a successful bindService until disconnect; it stops connect from binding twice
     * while the first bind is still pending.
     */
    private boolean mBound;
    /**
     * Only the latest callback passed to connect is told of success or errors.
     */
    private BBTCallback mCallback;
    private Class<?> mActivityClass;
    private String mCurrentConversation;
    private UnreadCounter mUnreadCounter = new UnreadCounter();

    public static synchronized LoginHelper getInstance(Application app, String loginId, String token) {
        if (sInstance == null) {
            sInstance = new LoginHelper(app, loginId, token);
        }
        return sInstance;
    }

    private LoginHelper(Application app, String loginId, String token) {
        mApp = app;
        mLoginId = loginId;
        mToken = token;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface gives null for a binder from another process, and that case is reported
            // as a bind failure.
            mService = IFacade.Stub.asInterface(binder);
            if (mService != null) {
                createConnection();
            } else if (mCallback != null) {
                mCallback.onError(-1, "IMService not bound");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound stays true, so connect neither binds again nor connects until
            // onServiceConnected is called again on the same binding.
            mService = null;
        }
    };

    /**
     * Reports each CONNECTED of the Pusher connection as a successful login.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onConnected() throws RemoteException {
            if (mCallback != null) {
                mCallback.onSuccess(mLoginId);
            }
        }
    };

    /**
     * Binds IMService on the first call; once bound, asks the facade to connect again (it keeps
     * a live connection).
     */
    public void connect(BBTCallback callback) {
        mCallback = callback;
        // The token is published on every connect, before any connection attempt.
        SessionInfo.setToken(mToken);
        if (mService != null) {
            createConnection();
        } else if (!mBound) {
            mBound = mApp.bindService(new Intent(mApp, IMService.class), mConnection, Context.BIND_AUTO_CREATE);
            if (!mBound) {
                callback.onError(-1, "IMService not bound");
            }
        }
    }

    private void createConnection() {
        try {
            mService.createConnection(mLoginId, mToken, mConnectListener);
        } catch (RemoteException e) {
            Log.e("BBT_IM", e.toString());
            if (mCallback != null) {
                mCallback.onError(-1, e.toString());
            }
        }
    }

    public void disconnect() {
        try {
            if (mService != null) {
                mService.disconnect();
            }
        } catch (RemoteException e) {
            Log.e("BBT_IM", e.toString());
        }
        // unbindService is called only for a bind that succeeded.
        if (mBound) {
            mApp.unbindService(mConnection);
        }
        mService = null;
        mBound = false;
        // Locks the same monitor as the static synchronized getInstance, so clearing the instance
        // and creating it cannot interleave.
        synchronized (LoginHelper.class) {
            sInstance = null;
        }
    }

    /**
     * The bound facade, null until IMService is bound.
     */
    public IFacade getService() {
        return mService;
    }

    /**
     * The screen that shows a conversation.
     */
    public void setActivityClass(Class<?> cls) {
        mActivityClass = cls;
    }

    /**
     * The conversation on screen.
     */
    public void setCurrentConversation(String conversationId) {
        mCurrentConversation = conversationId;
    }

    public UnreadCounter getUnreadCounter() {
        return mUnreadCounter;
    }
}
