// Stand-in for the unavailable Alibaba (Baichuan) SDK: the signed-in user's public profile.
package com.alibaba.sdk.android.session.model;

public class User {

    public String nick;
    public String avatarUrl;

    public User(String nick, String avatarUrl) {
        this.nick = nick;
        this.avatarUrl = avatarUrl;
    }
}
