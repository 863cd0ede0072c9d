/*
 * Minimal IYWContact that holds a nickname and either an avatar path or a local drawable id, and
 * reports null for both user id and app key.
 */
package com.oblanix.user.aliim;

import com.alibaba.mobileim.contact.IYWContact;

public class IMUserInfo implements IYWContact {
    private String mUserNick;
    private String mAvatarPath;
    private int mLocalResId;

    public IMUserInfo(String userNick, String avatarPath) {
        mUserNick = userNick;
        mAvatarPath = avatarPath;
    }

    public IMUserInfo(String userNick, int localResId) {
        mUserNick = userNick;
        mLocalResId = localResId;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getAvatarPath() {
        // A nonzero resource id wins and is returned as its decimal string; id 0 falls back to the
        // stored path.
        return mLocalResId != 0 ? ""+mLocalResId : mAvatarPath;
    }

    @Override
    public String getShowName() {
        return mUserNick;
    }
}
