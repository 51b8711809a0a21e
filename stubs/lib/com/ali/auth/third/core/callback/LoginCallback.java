// Stand-in for the Alibaba member (Taobao sign-in) SDK's LoginCallback: the answer of LoginService.auth.
package com.ali.auth.third.core.callback;

import com.ali.auth.third.core.model.Session;

public interface LoginCallback {

    void onSuccess(Session session);

    void onFailure(int code, String msg);
}
