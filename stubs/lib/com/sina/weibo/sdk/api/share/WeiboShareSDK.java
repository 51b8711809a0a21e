// Stand-in for the Weibo share SDK's WeiboShareSDK: makes the IWeiboShareAPI that sends posts to the Weibo app by a send intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    /** The Weibo app the post goes to. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Extras of the send intent. */
    public static final String EXTRA_APP_KEY = "weibo_app_key";
    public static final String EXTRA_CALLER_PACKAGE = "weibo_caller_package";
    public static final String EXTRA_TRANSACTION = "weibo_transaction";
    public static final String EXTRA_TITLE = "weibo_title";
    public static final String EXTRA_DESCRIPTION = "weibo_description";
    public static final String EXTRA_ACTION_URL = "weibo_action_url";
    public static final String EXTRA_IDENTIFY = "weibo_identify";
    public static final String EXTRA_THUMB = "weibo_thumb";

    /** Extras of Weibo's answer read by handleWeiboResponse (the transaction comes back under EXTRA_TRANSACTION). */
    public static final String EXTRA_ERR_CODE = "weibo_err_code";
    public static final String EXTRA_ERR_MSG = "weibo_err_msg";

    /**
     * The context argument is not used in this stub, whereas the SDK's createWeiboAPI keeps it to
     * reach the installed Weibo app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {

        private final String appKey;

        private boolean registered;

        ShareApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            // Only a non-empty app key is checked here, whereas the SDK's registerApp also gives
            // false when the Weibo app is not installed.
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!registered || request == null || request.multiMessage == null) {
                return false;
            }
            WeiboMultiMessage message = request.multiMessage;
            TextObject textObject = message.textObject;
            WebpageObject page = message.mediaObject;
            StringBuilder text = new StringBuilder();
            if (textObject != null && !TextUtils.isEmpty(textObject.text)) {
                text.append(textObject.text);
            } else if (page != null && !TextUtils.isEmpty(page.defaultText)) {
                text.append(page.defaultText);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(EXTRA_APP_KEY, appKey);
            intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (page != null) {
                if (!TextUtils.isEmpty(page.actionUrl)) {
                    text.append(text.length() > 0 ? " " : "").append(page.actionUrl);
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, page.title);
                intent.putExtra(EXTRA_TITLE, page.title);
                intent.putExtra(EXTRA_DESCRIPTION, page.description);
                intent.putExtra(EXTRA_ACTION_URL, page.actionUrl);
                intent.putExtra(EXTRA_IDENTIFY, page.identify);
                if (page.thumbData != null) {
                    intent.putExtra(EXTRA_THUMB, page.thumbData);
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
