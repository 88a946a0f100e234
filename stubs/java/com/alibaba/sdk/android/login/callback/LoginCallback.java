// Stand-in for the unavailable Alibaba (Baichuan) SDK: result of a sign-in attempt.
package com.alibaba.sdk.android.login.callback;

import com.alibaba.sdk.android.session.model.Session;

public interface LoginCallback {

    void onSuccess(Session session);

    void onFailure(int code, String message);
}
