// Stand-in for the Weibo share SDK's IWeiboShareAPI: sends a post to the Weibo app and reads its answer.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    /** Readies the API for sendRequest; true when done. */
    boolean registerApp();

    /** Starts Weibo with the post; false when not registered, nothing to send, or Weibo not there. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Answers onResponse when the intent carries Weibo's result code; false (no answer) otherwise. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
