// Stand-in for the Alibaba member (Taobao sign-in) SDK's MemberSDK: hands out the one LoginService, which holds the signed-in state.
package com.ali.auth.third.core;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;

import java.security.SecureRandom;

public class MemberSDK {

    private static final SignIn LOGIN_SERVICE = new SignIn();

    /** The service of the given kind; only LoginService is served, anything else gives null. */
    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return type.cast(LOGIN_SERVICE);
        }
        return null;
    }

    /**
     * One signed-in state for the process. There is no account screen: signing in makes a user
     * with a new numeric id and a nick made from its last digits.
     */
    private static final class SignIn implements LoginService {

        private final SecureRandom random = new SecureRandom();

        private Session session;

        @Override
        public void auth(LoginCallback callback) {
            Session current;
            synchronized (this) {
                if (session == null) {
                    String userid = String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L));
                    session = new Session(userid, "tb_" + userid.substring(userid.length() - 6));
                }
                current = session;
            }
            if (callback != null) {
                callback.onSuccess(current);
            }
        }

        @Override
        public synchronized Session getSession() {
            return session;
        }

        @Override
        public synchronized void logout() {
            session = null;
        }
    }
}
