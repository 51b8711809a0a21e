/*
 * Robolectric tests of phone-number sign-in, registration and password reset against ApiServer,
 * plus the failure paths and the WeChat login request. The screens are opened and toasts read
 * through helpers inherited from Screens. submit fills RegActivity's form and, when no code is
 * given, taps "获取验证码" and uses the code the server issued for that number. Outcomes are checked
 * through the screen finishing, the toast text and User().checkLogin().
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.view.View;
import com.lansavio.activity.*;
import com.lansavio.adapter2.PersonalFragment;
import com.alibaba.fastjson.JSON;
import com.lansavio.domain.FuliConfig;
import com.lansavio.domain.User;
import com.lansavio.stubserver.ApiServer;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends Screens {
    @Test
    public void presetUserSignsInFromMeTab() throws Exception {
        PersonalFragment me = me();
        MobileActivity screen = signInScreen(me, "13800138000", "123456");
        Waits.until(screen::isFinishing);
        assertEquals("登录成功", toast());
        // Signed in, and the me tab shows the nickname "小福".
        assertTrue(new User().checkLogin() && shows(me.getView(), "小福"));
        Waits.until(() -> avatar(me) == 0);
    }

    /** Fills the form, with the SMS code 获取验证码 gets when code is null, and taps 确定. */
    private static void submit(RegActivity reg, String mobile, String code, String password) throws Exception {
        reg.getPhoneEdit().setText(mobile);
        if (code == null) {
            tap(root(reg), "获取验证码");
            // Waits until the server has a code for this number and the countdown reads "99"; the
            // send button is hidden while it counts.
            Waits.until(() -> ApiServer.smsCode(mobile) != null && "99".contentEquals(reg.getCountdownView().getText()));
            assertTrue(reg.getSendButton().getVisibility() == View.GONE && reg.getCountdownView().isShown());
            // Stopped here so the countdown posts no more ticks to the looper that Waits keeps
            // running.
            reg.getTimer().cancel();
            code = ApiServer.smsCode(mobile);
        }
        reg.getCaptchaEdit().setText(code);
        shadowOf(reg).setCurrentFocus(reg.getPasswordEdit());
        reg.getPasswordEdit().setText(password);
        tap(root(reg), "确定");
    }

    @Test
    public void newUserRegistersWithSmsCodeThenSignsIn() throws Exception {
        MobileActivity screen = signInScreen(me(), null, null);
        tap(root(screen), "注册");
        RegActivity reg = next(screen, RegActivity.class);
        submit(reg, "13900139001", null, "abc1234567"); // as long as registration takes, also at sign-in
        Waits.until(reg::isFinishing);
        assertEquals("注册成功", toast());
        // The new credentials then work on the sign-in screen the test started from.
        logIn(screen, "13900139001", "abc1234567");
        Waits.until(screen::isFinishing);
    }

    @Test
    public void wrongPasswordStaysAndForgetResetsThePassword() throws Exception {
        MobileActivity screen = signInScreen(me(), "13800138000", "1234567");
        await("用户名密码错误");
        // A wrong password keeps the screen open and leaves the user signed out.
        assertFalse(screen.isFinishing() || new User().checkLogin());
        tap(root(screen), "忘记密码");
        RegActivity reg = next(screen, RegActivity.class);
        // The reset uses the same form and sets the password back to 123456.
        submit(reg, "13800138000", null, "123456");
        Waits.until(reg::isFinishing);
        assertEquals("密码已重置", toast());
    }

    @Test
    public void registrationChecksStopTheRequestAndServerRefusalsStay() throws Exception {
        RegActivity reg = start(RegActivity.class, intent(RegActivity.class));
        // {mobile, code, password, toast}: a 10-digit number, an empty code and a 5-character
        // password, each refused before any request is sent.
        String[][] cases = {{"1380013800", "1", "abc123", "手机号不存在！"}, {"13900139002", "", "abc123", "请输入验证码！"},
                {"13900139002", "1", "abc12", "请输入密码并且不少于6位！"}};
        for (String[] c : cases) {
            // Each code here is non-null, so no SMS is requested.
            submit(reg, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // Input that passes the local checks reaches the server, which refuses the wrong code; the
        // screen stays open.
        submit(reg, "13900139002", "000000", "abc123");
        await("验证码错误");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void unreachableServerOrPartialReplyFailsSignInGently() throws Exception {
        String host = FuliConfig.Companion.getInstance().getUserHost();
        // An unreachable host; the finally block restores the real one so the rest of the test
        // talks to ApiServer again.
        FuliConfig.Companion.getInstance().setUserHost("http://down.example:18080");
        try {
            MobileActivity screen = start(MobileActivity.class, intent(MobileActivity.class));
            logIn(screen, "13800138000", "123456");
            await("网络错误");
            assertFalse(screen.isFinishing() || new User().checkLogin());
            ShadowToast.reset();
            RegActivity reg = start(RegActivity.class, intent(RegActivity.class));
            submit(reg, "13900139003", "123456", "abc123");
            await("网络错误");
            assertFalse(reg.isFinishing());
        } finally {
            FuliConfig.Companion.getInstance().setUserHost(host);
        }
        // a reply without nickname or mobile leaves them empty: signed out
        user().initWithJSON(JSON.parseObject("{\"uid\":\"u10001\"}"));
        // Only a uid: the nickname stays empty and checkLogin is false.
        assertFalse(user().checkLogin() || !user().getNickname().isEmpty());
    }

    @Test
    public void wechatLoginSendsAuthRequestThroughTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = root(start(WechatLoginActivity.class, intent(WechatLoginActivity.class)));
        // The SDK hands the request to WeChat once its package, with WeChat's certificate, is on the phone.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The fake WeChat package carries the certificate the SDK checks for, read from it by
        // reflection above.
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        tap(root, "微信登录");
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The auth request asks for the "snsapi_userinfo" scope.
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
    }
}
