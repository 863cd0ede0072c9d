/*
 * Installs both the plain and the cross-app contact profile callbacks on the IM contact service,
 * and both resolve contacts through buildUserInfo. Ids with one of three fixed prefixes get the
 * assistant name and icon. Every other id gets the name and avatar from the application's current
 * user info. Each built contact is stored in a static map keyed by user id, and registerCallbacks
 * does nothing unless LoginHelper2 already holds an IM kit.
 */
package com.oblanix.user.aliim;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;

import java.util.HashMap;
import java.util.Map;

public class UserProfileHelper {
    /**
     * Static switch checked by registerCallbacks; it is true at class load.
     */
    private static boolean callbacksEnabled = true;
    private static Map<String, UserInfo> userInfoCache = new HashMap<>();


    public static void registerCallbacks() {
        // With no kit, nothing is registered, and only a later call can install the callbacks.
        if (callbacksEnabled && LoginHelper2.getInstance().getIMKit() != null) {
            IYWContactService contactService = LoginHelper2.getInstance().getIMKit().getIMCore().getContactService();

            contactService.setContactProfileCallback(new IYWContactProfileCallback() {
                @Override
                public Intent onShowProfileActivity(String userId) {
                    // Null means no profile screen is supplied.
                    return null;
                }

                @Override
                public IYWContact onFetchContactInfo(final String userId) {
                    UserInfo info = null;
                    try {
                        // Uses the app key from AliImConfig because this callback gets none. Any
                        // exception, such as one from missing user info, makes the callback return
                        // null.
                        info = buildUserInfo(userId, AliImConfig.getAppKey());
                    } catch (Exception e) {
                    }

                    return info;
                }
            });

            contactService.setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {
                @Override
                public void updateContactInfo(final Contact contact) {
                }

                @Override
                public Intent onShowProfileActivity(final String userId, final String appKey) {
                    return null;
                }

                @Override
                public IYWContact onFetchContactInfo(final String userId, final String appKey) {
                    UserInfo info = null;
                    try {
                       info = buildUserInfo(userId, appKey);
                    } catch (Exception e) {
                    }
                    return info;
                }
            });
        }
    }

    private static UserInfo buildUserInfo(String userId, String appKey) {
        UserInfo info;
        // Assistant ids are recognized by prefix alone, so any id starting with one of these
        // prefixes is treated as the assistant.
        if (userId.startsWith("bbtocs")||userId.startsWith("kevin_win")||userId.startsWith("t_"))
            info = new UserInfo(KMApplication.getInstance().getString(R.string.service_name_assistant), R.drawable.assistant_icon_bbto, userId, appKey);
        else {
            // Other ids take the name and avatar from the application's own user info, not data
            // looked up for userId.
            String avatarPath = KMApplication.getInstance().getUserInfo().getInfoDetail().getUserAvatar();
            if (TextUtils.isEmpty(avatarPath)){
                // An empty avatar falls back to the default drawable id as a decimal string, the
                // same form getAvatarPath uses for resource ids.
                avatarPath = String.valueOf(R.drawable.ic_user_profile_default);
            }
            info = new UserInfo(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName(), avatarPath, userId, appKey);
        }
        // Replaces any earlier entry for the same id.
        userInfoCache.put(userId, info);
        return info;
    }

    /**
     * Contact record returned to the SDK, carrying the queried user id and app key along with the
     * display data.
     */
    private static class UserInfo implements IYWContact {
        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;
        private int mLocalResId;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }

        public UserInfo(String userNick, String avatarPath, String userId, String appKey) {
            mUserNick = userNick;
            mAvatarPath = avatarPath;
            mUserId = userId;
            mAppKey = appKey;
        }

        public UserInfo(String userNick, int localResId, String userId, String appKey) {
            mUserNick = userNick;
            mLocalResId = localResId;
            mUserId = userId;
            mAppKey = appKey;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // Same rule as IMUserInfo: a nonzero drawable id as a string, otherwise the stored
            // path.
            return mLocalResId != 0 ? "" + mLocalResId : mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }
    }
}
