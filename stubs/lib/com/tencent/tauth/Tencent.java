// Stand-in for the QQ open SDK's Tencent: shares to QQ through a send intent and hands the share's activity result to an IUiListener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The QQ app the share goes to. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Request code of the QQ share started by shareToQQ. */
    public static final int REQUEST_QQ_SHARE = 10103;

    /** Int extra of the data handed to handleResultData: the activity result (Activity.RESULT_OK, RESULT_CANCELED, or another code for an error). */
    public static final String EXTRA_RESULT_CODE = "qq_result_code";

    /** String extra of a result's data: the error message for an error result. */
    public static final String EXTRA_ERROR_MESSAGE = "qq_error_message";

    /** String extra of the share intent: the app id given to createInstance. */
    public static final String EXTRA_APP_ID = "qq_app_id";

    /** UiError code when QQ could not be started. */
    public static final int ERROR_NO_QQ = -1;

    /** UiError code when handleResultData gets no result. */
    public static final int ERROR_NO_RESULT = -2;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Starts QQ with a send intent carrying the share bundle as extras (its title as the subject,
     * its summary and target URL as the text), for a result under REQUEST_QQ_SHARE.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        if (params != null) {
            intent.putExtras(params);
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"summary", "targetUrl"}) {
                String value = params.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(value);
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        intent.putExtra(EXTRA_APP_ID, appId);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", e.getMessage()));
            }
        }
    }

    /** Hands the result of a QQ share to the listener; false (and no answer) for another request. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        deliver(resultCode, data, listener);
        return true;
    }

    /** Hands the result carried in the data (its EXTRA_RESULT_CODE) to the listener. */
    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(EXTRA_RESULT_CODE)) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_RESULT, "no result", null));
            }
            return;
        }
        deliver(data.getIntExtra(EXTRA_RESULT_CODE, ERROR_NO_RESULT), data, listener);
    }

    private static void deliver(int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(toJson(data == null ? null : data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            String message = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
            listener.onError(new UiError(resultCode, message == null ? "share failed" : message,
                    data == null ? null : data.toUri(0)));
        }
    }

    @SuppressWarnings("deprecation")
    private static JSONObject toJson(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    // a value JSON cannot hold (NaN, infinity) is left out
                }
            }
        }
        return json;
    }
}
