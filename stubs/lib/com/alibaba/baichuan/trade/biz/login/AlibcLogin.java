// Stand-in for the Alibaba Baichuan trade SDK's AlibcLogin: reads and ends the Taobao sign-in kept by MemberSDK's LoginService.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;

public class AlibcLogin {

    /** Answered through onFailure when logout is asked while nobody is signed in. */
    public static final int ERROR_NOT_LOGGED_IN = 1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    private LoginService service() {
        return MemberSDK.getService(LoginService.class);
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    /** The signed-in session, or null when signed out. */
    public Session getSession() {
        return service().getSession();
    }

    /** Signs out and answers onSuccess with the id and nick of the user who was signed in. */
    public void logout(AlibcLoginCallback callback) {
        LoginService service = service();
        Session session;
        synchronized (service) {
            session = service.getSession();
            service.logout();
        }
        if (callback == null) {
            return;
        }
        if (session == null) {
            callback.onFailure(ERROR_NOT_LOGGED_IN, "not signed in");
        } else {
            callback.onSuccess(0, session.userid, session.nick);
        }
    }
}
