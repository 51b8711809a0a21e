/*
 * Robolectric tests of the me tab, each getting the tab from Screens.me(), which opens the main
 * screen and switches to that tab. Screens resets the shared singletons before and after each
 * test. Taps find views by the text they show, so the Chinese labels here must match what the
 * layouts display.
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.TextView;
import com.lansavio.activity.*;
import com.lansavio.adapter2.PersonalFragment;
import com.yiauv.fuli.apps.android.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonalTest extends Screens {
    @Test
    public void signedOutMeTabOpensSignInOrdersAndCart() throws Exception {
        PersonalFragment me = me();
        // Signed out, the header avatar shows the not-logged-in drawable resource.
        assertEquals(R.drawable.personal_notlogin, avatar(me));
        // A null mobile only opens the sign-in screen; next() inside it asserts that the started
        // activity is MobileActivity.
        signInScreen(me, null, null);
        for (String action : new String[]{"待付款", "待发货", "待收货", "全部订单", "淘宝购物车"}) {
            tap(me.getView(), action);
            // The cart label maps to the cart page and the four order labels map to the order list
            // page; both URLs carry the pid placeholder.
            String page = action.equals("淘宝购物车") ? "cart" : "olist";
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // activity that its own tap started.
            assertEquals("https://main.m.taobao.com/" + page + "/index.html?pid=YOUR_PID", shadowOf(me.getActivity()).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void taobaoAuthorisationSignsInThenOut() throws Exception {
        PersonalFragment me = me();
        tap(me.getView(), "淘宝授权");
        assertEquals("淘宝授权注销", me.getTaobaoAuthView().getText().toString());
        tap(me.getView(), "淘宝授权注销");
        assertEquals("淘宝授权", me.getTaobaoAuthView().getText().toString());
        assertTrue(shows(ShadowToast.getLatestToast().getView(), "注销淘宝授权成功"));
    }

    private static ViewGroup section(SettingActivity screen, String title) {
        TextView bar = screen.findViewById(R.id.wechatBarTitle);
        assertEquals(title, bar.getText().toString());
        // The section content is expected as the second child of the title bar's grandparent. This
        // holds only while the bar and the content are siblings under that view.
        return (ViewGroup) ((ViewGroup) bar.getParent().getParent()).getChildAt(1);
    }

    @Test
    public void settingItemsOpenTheirSections() throws Exception {
        PersonalFragment me = me();
        // Each row holds the item label to tap, the simple class name of the section's first
        // child, and then the texts the section must show.
        String[][] shown = {{"意见反馈", "EditText", "提交"}, {"消息", "TextView", "没有新的消息！"},
                {"关于我们", "ImageView", "Lansavio", "1.0"}, {"设置", "TextView", "清除搜索历史", "清除缓存"}};
        for (String[] s : shown) {
            tap(me.getView(), s[0]);
            ViewGroup section = section(next(me.getActivity(), SettingActivity.class), s[0]);
            assertEquals(s[1], section.getChildAt(0).getClass().getSimpleName());
            for (int i = 2; i < s.length; i++) assertTrue(s[i], shows(section, s[i]));
        }
        // settingType 5 is started directly with its extra rather than through a tap, and its bar
        // must read 个人信息.
        View profile = section(start(SettingActivity.class, intent(SettingActivity.class).putExtra("settingType", 5)), "个人信息");
        assertTrue(shows(profile, "头像") && shows(profile, "昵称"));
    }
}
