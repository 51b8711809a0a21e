// Stand-in for the Weibo share SDK's IWeiboHandler: what receives Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {

        void onResponse(BaseResponse response);
    }
}
