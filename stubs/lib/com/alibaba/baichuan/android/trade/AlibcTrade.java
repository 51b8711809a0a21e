// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: opens a Taobao page (with the taoke pid) through a view intent.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the page in whatever app views the URL (the Taobao app on a phone). The web view
 * arguments are accepted and not used: the page never opens inside the caller's WebView.
 */
public class AlibcTrade {

    /** Answered through onFailure when there is no URL to open. */
    public static final int ERROR_NO_URL = 1;

    /** Answered through onFailure when no app can show the page. */
    public static final int ERROR_NO_VIEWER = 2;

    public static int openByUrl(Activity activity, String identity, String url, WebView webView,
                                WebViewClient webViewClient, WebChromeClient webChromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                Map<String, String> trackParams, AlibcTradeCallback callback) {
        return open(activity, url, taokeParams, trackParams, callback);
    }

    public static int openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
                                    WebViewClient webViewClient, WebChromeClient webChromeClient,
                                    String bizCode, AlibcShowParams showParams,
                                    AlibcTaokeParams taokeParams, Map<String, String> trackParams,
                                    AlibcTradeCallback callback) {
        return open(activity, page == null ? null : page.getUrl(), taokeParams, trackParams, callback);
    }

    private static int open(Activity activity, String url, AlibcTaokeParams taokeParams,
                            Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(ERROR_NO_URL, "no url to open");
            }
            return ERROR_NO_URL;
        }
        String target = url;
        if (taokeParams != null && !TextUtils.isEmpty(taokeParams.pid)) {
            target = withQueryParameter(target, "pid", taokeParams.pid);
        }
        if (trackParams != null) {
            for (Map.Entry<String, String> entry : trackParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    target = withQueryParameter(target, entry.getKey(), entry.getValue());
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(ERROR_NO_VIEWER, "no app can open " + target);
            }
            return ERROR_NO_VIEWER;
        }
        if (callback != null) {
            callback.onTradeSuccess(new AlibcTradeResult(target));
        }
        return 0;
    }

    /** Sets name=value in the URL's query: replaces an existing value, else appends it before any '#'. */
    static String withQueryParameter(String url, String name, String value) {
        String pair = name + "=" + Uri.encode(value);
        Matcher matcher = Pattern.compile("([?&])" + Pattern.quote(name) + "=[^&#]*").matcher(url);
        if (matcher.find()) {
            return url.substring(0, matcher.start()) + matcher.group(1) + pair + url.substring(matcher.end());
        }
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String tail = hash < 0 ? "" : url.substring(hash);
        String separator;
        if (head.indexOf('?') < 0) {
            separator = "?";
        } else if (head.endsWith("?") || head.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }
        return head + separator + pair + tail;
    }
}
