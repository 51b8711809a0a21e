// Stand-in for the Alibaba member (Taobao sign-in) SDK's LoginService: signs the Taobao user in and out.
package com.ali.auth.third.login;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;

public interface LoginService {

    /** Signs in (keeping a session already there) and answers onSuccess with the session. */
    void auth(LoginCallback callback);

    /** The signed-in session, or null when signed out. */
    Session getSession();

    /** Signs out. */
    void logout();
}
