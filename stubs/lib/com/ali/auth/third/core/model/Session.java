// Stand-in for the Alibaba member (Taobao sign-in) SDK's Session: the signed-in Taobao user.
package com.ali.auth.third.core.model;

public class Session {

    public final String userid;

    public final String nick;

    public Session(String userid, String nick) {
        this.userid = userid;
        this.nick = nick;
    }
}
