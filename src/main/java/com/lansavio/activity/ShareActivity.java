/*
 * Shows a share sheet for the promotion passed in the "goodshare" extra. From it the code builds
 * the share title, description, image URL and link, and loads a thumbnail bitmap on the executor.
 * The screen is a dimmed full-screen layout with channel icons and a cancel button at the bottom;
 * the WeChat friend and Moments icons appear only when a WeChat app id is stored in preferences. A
 * tapped icon checks that its app is installed, then shareTo calls the QQ, WeChat or Weibo SDK. QQ
 * and Weibo results become Message codes on the event bus, and onEvent toasts and finishes.
 */
package com.lansavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavio.AppMain;
import com.lansavio.data.Promotions;
import com.lansavio.image.InstalledPackages;
import com.lansavio.util.EventBusUtil;
import com.lansavio.util.LogUtil;
import com.lansavio.util.Message;
import com.lansavio.util.PrefsUtil;
import com.lansavio.util.ToastUtil;
import com.lansavio.util.ViewFactory;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yiauv.fuli.apps.android.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the Weibo response callback so that handleWeiboResponse can report results through
 * onResponse.
 */
public class ShareActivity extends Activity implements IWeiboHandler.Response {

    // Share result event codes
    private static final int SHARE_SUC = 801;

    /**
     * SHARE_SUC and these QQ codes reach onEvent through the event bus; QqShareListener posts the
     * QQ ones.
     */
    private static final int QQ_SUC = 901;

    private static final int QQ_ERROR = 902;

    private static final int QQ_CANCEL = 903;

    /**
     * onResponse starts every Weibo result as WB_SUC and replaces it for error codes 1 and 2.
     */
    private static final int WB_SUC = 9010;

    private static final int WB_CANCEL = 9020;

    private static final int WB_FAIL = 9030;

    /**
     * Static, so the WeChat API outlives this instance; it is assigned only in registerWx.
     */
    public static IWXAPI wxApi;

    /**
     * WEIXIN and PENGYOU both go through shareToWeixin, as the chat and timeline scenes.
     */
    public static enum ShareChannel {
        QQ, WEIXIN, WEIBO, PENGYOU
    }

    int padding;

    private IWeiboShareAPI weiboApi;

    AppMain app;

    /**
     * Null when the intent has no "goodshare" extra; the share fields below then stay null.
     */
    private Promotions.Promotion goodsShare;

    private Bundle qqParams;

    private Tencent tencent;

    private String wxAppId;

    private String shareUrl;

    private String imageUrl;

    private String shareTitle;

    private String shareDesc;

    /**
     * Written from an executor thread in loadGoodsInfo and read by the WeChat and Weibo message
     * builders.
     */
    private Bitmap thumb;

    /**
     * Creates the QQ client and the listener that shareQq and onActivityResult both pass to the
     * SDK; onCreate calls this before any icon can be clicked.
     */
    private void initSdks() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        qqListener = new QqShareListener();
    }

    // 微信分享api
    private void registerWx(String wxAppId) {
        // The id is registered with WeChat before sendReq is used in shareToWeixin.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        wxApi.registerApp(wxAppId);
    }

    /**
     * c true sends to a WeChat chat (session scene) and false to Moments (timeline scene). The
     * transaction is the current time in milliseconds, tagging each request.
     */
    private void shareToWeixin(boolean c) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = shareTitle;
        msg.description = shareDesc;
        msg.setThumbImage(thumb);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        msg.mediaObject = webpage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = c ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Builds one column holding a square icon of 6 × padding above a label. Weight 1 with zero
     * width splits the row equally among the icons. Each click checks that its package is
     * installed before sharing, or shows a toast. The WeChat friend and Moments icons check the
     * same package.
     */
    private View createChannelView(final ShareChannel channel) {
        OnClickListener action = null;
        String name = null;
        int imageId = 0;
        switch (channel) {
            case QQ:
                imageId = R.drawable.qq;
                name = "QQ好友";
                action = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean installed = InstalledPackages
                                .isInstalled("com.tencent.mobileqq");
                        if (installed) {
                            shareTo(channel);
                        } else {
                            ToastUtil.show(ShareActivity.this, "您还没有安装QQ");
                        }
                    }
                };
                break;
            case WEIXIN:
                imageId = R.drawable.weixin;
                name = "微信好友";
                action = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean installed = InstalledPackages.isInstalled("com.tencent.mm");
                        if (installed) {
                            shareTo(channel);
                        } else {
                            ToastUtil.show(ShareActivity.this, "您还没有安装微信");
                        }
                    }
                };
                break;
            case WEIBO:
                imageId = R.drawable.weibo;
                name = "新浪微博";
                action = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean installed = InstalledPackages
                                .isInstalled("com.sina.weibo");
                        if (installed) {
                            shareTo(channel);
                        } else {
                            ToastUtil.show(ShareActivity.this, "您还没有安装新浪微博");
                        }
                    }
                };
                break;
            case PENGYOU:
                imageId = R.drawable.friends;
                name = "朋友圈";
                action = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean installed = InstalledPackages
                                .isInstalled("com.tencent.mm");
                        if (installed) {
                            shareTo(channel);
                        } else {
                            ToastUtil.show(ShareActivity.this, "您还没有安装微信");
                        }
                    }
                };
                break;
            default:
                break;
        }

        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, padding * 2, 0, padding);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(padding * 6,
                padding * 6));
        imageView.setImageResource(imageId);
        imageView.setOnClickListener(action);
        container.addView(imageView);

        TextView textView = new TextView(this);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(16);
        textView.setPadding(0, padding, 0, 0);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        container.addView(textView);
        return container;
    }

    /**
     * Builds the share fields from the promotion. The image URL gets a size suffix and the link
     * carries the promotion id. The thumbnail bitmap is fetched through the data manager off the
     * main thread.
     */
    private void loadGoodsInfo() {
        goodsShare = (Promotions.Promotion) getIntent().getSerializableExtra("goodshare");
        if (goodsShare != null) {
            shareTitle = "淘宝内部优惠券免费发放进行中，快来领取吧。";
            shareDesc = goodsShare.getIntroduce();
            imageUrl = goodsShare.getPic() + "_150x150.jpg";
            shareUrl = "http://share.example/assets/taoke/index.html#/Detail?id=" + goodsShare.getId();
            app.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    thumb = app.getDataManager().get(imageUrl);
                }
            });
        }
    }

    /**
     * White bottom panel holding the channel row, then a cancel button that finishes the activity.
     */
    private View createDialogView() {
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setPadding(padding, 0, padding, padding * 2);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        container.addView(createChannelRow());

        TextView cancelButton = new TextView(this);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton.setPadding(0, padding, 0, padding);
        cancelButton.setBackgroundDrawable(ViewFactory.createRoundRectDrawable(
                padding / 2, Color.LTGRAY));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.DKGRAY);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container.addView(cancelButton);
        return container;
    }

    /**
     * QQ and Weibo always appear, while WeChat and Moments are added only for a non-empty wxAppId.
     * wxAppId must therefore be read before this runs, as onCreate does.
     */
    private View createChannelRow() {
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(createChannelView(ShareChannel.QQ));
        if (!TextUtils.isEmpty(wxAppId)) {
            linearLayout.addView(createChannelView(ShareChannel.WEIXIN));
            linearLayout.addView(createChannelView(ShareChannel.PENGYOU));
        }
        linearLayout.addView(createChannelView(ShareChannel.WEIBO));
        container.addView(linearLayout);
        return container;
    }

    /**
     * Created in initSdks and used for both the share call and result routing.
     */
    private QqShareListener qqListener;

    // 新浪微博分享
    private void shareWeibo() {
        // A text object plus a webpage card with a fresh GUID; both use the shared title,
        // description, thumbnail and link.
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareTitle;
        message.textObject = textObject;

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDesc;
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = shareTitle;
        message.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        weiboApi.sendRequest(this, request);
    }

    // qq分享
    private void shareQq() {
        // The bundle is kept in a field so the UI-thread runnable below can read it; req_type and
        // the other keys form the QQ share request.
        qqParams = new Bundle();
        qqParams.putInt("req_type", 1);

        qqParams.putString("title", shareTitle);
        qqParams.putString("summary", shareDesc);
        qqParams.putString("targetUrl", shareUrl);
        qqParams.putString("imageUrl", imageUrl);

        qqParams.putString("cflag", "");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(ShareActivity.this, qqParams, qqListener);
            }
        });
    }

    /**
     * Dispatches a chosen channel to its SDK call, reached only after the install check in
     * createChannelView.
     */
    void shareTo(ShareChannel channel) {
        switch (channel) {
            case QQ:
                shareQq();
                break;
            case WEIXIN:
                shareToWeixin(true);
                break;
            case WEIBO:
                shareWeibo();
                break;
            case PENGYOU:
                shareToWeixin(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the QQ SDK with qqListener. For the one request code and listed
        // result codes below, the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, qqListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window feature requests.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = AppMain.Companion.getOrCreateInstance();
        app.setCurrentActivity(this);
        padding = app.dpToPx(10);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.BLACK);
        // Alpha 128 of 255 gives a half-transparent black backdrop, and BOTTOM gravity pins the
        // panel to the lower edge.
        container.getBackground().setAlpha(128);
        container.setGravity(Gravity.BOTTOM);
        // Read before createDialogView, which decides from it whether to add the WeChat icons.
        wxAppId = PrefsUtil.getWechat(getApplicationContext());
        View dialogView = createDialogView();
        container.addView(dialogView);
        setContentView(container);
        // Registered before any SDK result can post, so share results reach onEvent.
        EventBusUtil.register(this);
        loadGoodsInfo();
        initSdks();
        if (!TextUtils.isEmpty(wxAppId)) {
            registerWx(wxAppId);
        }
        try {
            // A Weibo setup failure is only logged, and the sheet still opens.
            weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
            // When the activity is recreated with saved state, the launch intent is checked for a
            // pending Weibo response.
            if (savedInstanceState != null) {
                weiboApi.handleWeiboResponse(getIntent(), this);
            }

        } catch (Exception e) {
            LogUtil.log("share Exception==" + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * Success codes toast and close. QQ_ERROR and WB_CANCEL show the same toast, and QQ_CANCEL and
     * WB_FAIL close without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message event) {
        switch (event.getWhat()) {
            case SHARE_SUC:
            case QQ_SUC:
            case WB_SUC:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                finish();
                break;
            case QQ_ERROR:
            case WB_CANCEL:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                finish();
                break;
            case QQ_CANCEL:
                finish();
                break;
            case WB_FAIL:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A Weibo result arriving as a new intent goes to the SDK, which calls back onResponse.
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Message message = new Message(WB_SUC);
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 1:
                    message.setWhat(WB_CANCEL);
                    break;
                case 2:
                    message.setWhat(WB_FAIL);
                    break;
                default:
                    break;
            }
        }
        EventBusUtil.post(message);
    }

    /**
     * Holds one Message created as QQ_SUC. Error and cancel overwrite its code before posting, and
     * the same object is reused for every callback.
     */
    class QqShareListener implements com.tencent.tauth.IUiListener {
        Message message;

        QqShareListener() {
            message = new Message(QQ_SUC);
        }

        @Override
        public void onComplete(Object response) {
            EventBusUtil.post(message);
        }

        @Override
        public void onError(UiError e) {
            message.setWhat(QQ_ERROR);
            EventBusUtil.post(message);
        }

        @Override
        public void onCancel() {
            message.setWhat(QQ_CANCEL);
            EventBusUtil.post(message);
        }
    }
}
