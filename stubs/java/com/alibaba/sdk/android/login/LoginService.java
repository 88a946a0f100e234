// Stand-in for the unavailable Alibaba (Baichuan) SDK sign-in service: there is no Taobao
// sign-in here, so it reports the session set with setSession(), or "not signed in".
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;

public class LoginService {

    private static final int NOT_SIGNED_IN = 1;

    private Session mSession;

    public LoginService() {
    }

    /** Sets the signed-in session that showLogin reports; null (the default) means none. */
    public void setSession(Session session) {
        mSession = session;
    }

    public void showLogin(Activity activity, LoginCallback callback) {
        if (callback == null) {
            return;
        }
        Session session = mSession;
        if (session != null) {
            callback.onSuccess(session);
        } else {
            callback.onFailure(NOT_SIGNED_IN, "未登录");
        }
    }
}
