/*
 * Application-wide holder of the instant messaging login session. login creates and connects a
 * LoginHelper, logout disconnects and clears it, and the other accessors read whatever helper is
 * held.
 */
package com.oblanix.user.bbtim;

import android.app.Application;

import com.oblanix.bbtim.LoginHelper;
import com.oblanix.bbtim.UnreadCounter;
import com.oblanix.bbtim.im.BBTCallback;

public class ImLoginManager {

    public static ImLoginManager instance = new ImLoginManager();
    private LoginHelper loginHelper;

    public static ImLoginManager getInstance() {
        return instance;
    }

    public void login(Application app,String userId, String token, Class<?> cls, BBTCallback callBack) {

        // isLoggedIn becomes true once this line assigns the helper, before connect reports back
        // through callBack.
        loginHelper = LoginHelper.getInstance(app,userId, token);
        loginHelper.connect(callBack);
        loginHelper.setActivityClass(cls);

    }

    /**
     * Valid only while logged in, like getClient.
     */
    public LoginHelper getConversationManager() {
        return loginHelper;
    }

    public boolean isLoggedIn() {
        return loginHelper != null;
    }

    public void logout() {

        // A second call finds the field null and does nothing.
        if (loginHelper != null) {
            loginHelper.disconnect();
            loginHelper = null;
        }
    }

    public UnreadCounter getClient() {

        // Dereferences the held helper, so a login must precede this with no logout in between.
        return loginHelper.getUnreadCounter();
    }
}
