/*
 * Robolectric tests of ShareActivity, the share sheet for a Promotion passed as the "goodshare"
 * extra: which channels it lists, what each channel tap starts, and how each channel's answer
 * closes the sheet with a toast. open stores the "wechat" setting, installs the chosen packages in
 * the shadow package manager and reloads InstalledPackages before building the activity, so the
 * sheet sees those apps when it is created. labels collects every TextView depth-first; names
 * joins their texts, and tap clicks a channel's icon, the first child of its label's parent. toast
 * reads the latest toast from its own TextView when it has one.
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavio.activity.ShareActivity;
import com.lansavio.activity.WXEntryActivity;
import com.lansavio.data.Promotions.Promotion;
import com.lansavio.image.InstalledPackages;
import com.lansavio.stubserver.ApiServer;
import com.lansavio.util.PrefsUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Package names whose presence decides whether a channel can share.
     */
    static final String QQ = "com.tencent.mobileqq", WX = "com.tencent.mm", WB = "com.sina.weibo";
    static final String COVER = "http://files.example/img/g7.png", TEXT = "Item seven, 9.9元";

    @BeforeClass
    public static void server() {
        ApiServer.ensureStarted();
    }

    /** Opens the sheet for goods 7 with the given wechat setting and channel apps installed. */
    private static ActivityController<ShareActivity> open(String wechat, String... installed) {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsUtil.saveSetting("wechat", wechat, ctx);
        for (String p : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(ctx.getPackageManager()).installPackage(info);
        }
        // Loaded after the installs above, so the list it reads includes them.
        InstalledPackages.load(ctx);
        Promotion goods = new Promotion();
        goods.setId("7");
        goods.setPic(COVER);
        goods.setIntroduce(TEXT);
        // Cleared here so toast() reflects only this sheet and not one opened earlier in the same
        // test.
        ShadowToast.reset();
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent(ctx, ShareActivity.class).putExtra("goodshare", goods)).setup();
    }

    private static List<TextView> labels(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        // The node is added before its children, giving the on-screen label order that names and
        // tap depend on.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) labels(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String names(Activity a) {
        // Each text is followed by a space, giving strings such as "QQ好友 新浪微博 取消 ".
        return labels(a.getWindow().getDecorView(), new ArrayList<>()).stream().map(t -> t.getText() + " ").reduce("", String::concat);
    }

    /** Taps a channel's icon (or the cancel button) and returns what it started. */
    private static Intent tap(Activity a, String name) {
        for (TextView t : labels(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (t.getText().toString().equals(name)) {
                (name.equals("取消") ? t : ((ViewGroup) t.getParent()).getChildAt(0)).performClick();
            }
        }
        // Null when the tap started nothing, as for a channel whose app is missing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static List<String> extras(Intent i, String... keys) {
        return Arrays.stream(keys).map(i::getStringExtra).collect(Collectors.toList());
    }

    private static String toast() { // ToastUtil shows its text in a view of its own
        Toast t = ShadowToast.getLatestToast();
        // Falls back to ShadowToast's own text, which is null when no toast was shown since the
        // reset.
        return t != null && t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sheetSharesGoodsToQqWechatAndWeibo() throws Exception {
        ActivityController<ShareActivity> c = open("wx0123456789", QQ, WX, WB);
        ShareActivity a = c.get();
        // With all three apps and a wechat id set, all four channels appear, followed by cancel.
        assertEquals("QQ好友 微信好友 朋友圈 新浪微博 取消 ", names(a));
        Field thumb = ShareActivity.class.getDeclaredField("thumb");
        thumb.setAccessible(true);
        Waits.until(() -> thumb.get(a) != null); // loaded through BitmapCache
        // Title, goods text and detail URL ending in id=7; every channel sends these same three.
        List<String> sent = Arrays.asList("淘宝内部优惠券免费发放进行中，快来领取吧。", TEXT, "http://share.example/assets/taoke/index.html#/Detail?id=7");

        Intent qq = tap(a, "QQ好友");
        assertEquals(QQ, qq.getPackage());
        assertEquals(sent, extras(qq, "title", "summary", "targetUrl"));
        // QQ gets the cover URL with "_150x150.jpg" appended.
        assertEquals(COVER + "_150x150.jpg", qq.getStringExtra("imageUrl"));
        for (String channel : new String[]{"微信好友", "朋友圈"}) {
            Intent wx = tap(a, channel);
            assertEquals(WX, wx.getComponent().getPackageName());
            // Scene 0 for 微信好友 and 1 for 朋友圈; the default -1 makes a missing extra fail.
            assertEquals(channel.equals("朋友圈") ? 1 : 0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(sent, extras(wx, "_wxobject_title", "_wxobject_description", "_wxwebpageobject_webpageUrl"));
            assertNotNull(wx.getByteArrayExtra("_wxobject_thumbdata"));
        }
        Intent wb = tap(a, "新浪微博");
        assertEquals(WB, wb.getPackage());
        assertEquals(sent, extras(wb, "weibo_title", "weibo_description", "weibo_action_url"));
        assertNotNull(wb.getByteArrayExtra("weibo_thumb"));

        // An OK activity result for the QQ intent finishes the sheet and toasts "分享成功".
        shadowOf(a).receiveResult(qq, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals("分享成功", toast());
        c.destroy();
    }

    @Test
    public void channelWithoutItsAppToastsAndSharesNothing() {
        ActivityController<ShareActivity> c = open("wx0123456789");
        // {label, app named in the toast}: both WeChat channels name "微信".
        String[][] cases = {{"QQ好友", "QQ"}, {"微信好友", "微信"}, {"朋友圈", "微信"}, {"新浪微博", "新浪微博"}};
        for (String[] channel : cases) {
            assertNull(tap(c.get(), channel[0]));
            assertEquals("您还没有安装" + channel[1], toast());
        }
        c.destroy();
        // With a null setting the WeChat channels go away even though the WeChat package is
        // installed.
        c = open(null, QQ, WX, WB);
        assertEquals("QQ好友 新浪微博 取消 ", names(c.get()));
        c.destroy();
    }

    @Test
    public void wechatAnswerOkClosesTheSheet() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityInfo entry = ctx.getPackageManager().getActivityInfo(
                new ComponentName(ctx, ctx.getPackageName() + ".wxapi.WXEntryActivity"), 0);
        // The entry point under the app's package is an alias for WXEntryActivity and is exported,
        // so another app can start it.
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);
        assertTrue(entry.exported);
        // Cancel first, then OK, each on a fresh sheet; only OK closes it.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK}) {
            ActivityController<ShareActivity> c = open("wx0123456789", WX);
            tap(c.get(), "微信好友");
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent(ctx, WXEntryActivity.class).putExtras(answer)).setup().get();
            assertTrue(wx.isFinishing());
            wx.onResp(resp); // the SDK takes only an intent that WeChat signed
            assertEquals(code == BaseResp.ErrCode.ERR_OK, c.get().isFinishing());
            // A cancelled WeChat share shows no toast.
            assertEquals(code == BaseResp.ErrCode.ERR_OK ? "分享成功" : null, toast());
            c.destroy();
        }
    }

    @Test
    public void resultsCloseTheSheetWithTheirToast() {
        // {channel, result, toast}: QQ by activity result (OK, cancelled, error), Weibo by new intent (0, 1, 2)
        Object[][] cases = {{"QQ好友", Activity.RESULT_CANCELED, null}, {"QQ好友", 3, "分享取消"},
                {"新浪微博", 0, "分享成功"}, {"新浪微博", 1, "分享取消"}, {"新浪微博", 2, null}, {"取消", 0, null}};
        // Each case opens a fresh sheet with an empty wechat setting and QQ and Weibo installed.
        for (Object[] r : cases) {
            ActivityController<ShareActivity> c = open("", QQ, WB);
            Intent sent = tap(c.get(), (String) r[0]);
            // QQ answers by an activity result on the intent it was sent; Weibo answers by a new
            // intent carrying "weibo_err_code".
            if (r[0].equals("QQ好友")) shadowOf(c.get()).receiveResult(sent, (Integer) r[1], new Intent());
            if (r[0].equals("新浪微博")) c.newIntent(new Intent().putExtra("weibo_err_code", (Integer) r[1]));
            // Every case closes the sheet, errors and plain cancel included; only the toast
            // differs.
            assertTrue(c.get().isFinishing());
            assertEquals(r[2], toast());
            c.destroy();
        }
    }
}
