// Stand-in for the Alibaba Baichuan trade SDK's AlibcLoginCallback: the answer of AlibcLogin.logout.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code, String memberId, String nickName);

    void onFailure(int code, String msg);
}
