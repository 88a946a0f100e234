// Stand-in for the unavailable Alibaba (Baichuan) SDK: a signed-in user's session.
package com.alibaba.sdk.android.session.model;

public class Session {

    private final String mUserId;
    private final Long mLoginTime;
    private final User mUser;

    public Session(String userId, Long loginTime, User user) {
        mUserId = userId;
        mLoginTime = loginTime;
        mUser = user;
    }

    public String getUserId() {
        return mUserId;
    }

    public Long getLoginTime() {
        return mLoginTime;
    }

    public User getUser() {
        return mUser;
    }
}
