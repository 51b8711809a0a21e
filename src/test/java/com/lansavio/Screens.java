/*
 * Base class for the me tab tests. reset runs both before and after every test and rebuilds shared
 * state: it starts the stub server, drops the default EventBus and the AppMain instance, logs out
 * of the Taobao login service and saves a signed-out user. The static helpers build activities,
 * follow started intents, find views by the text they show and click them. After a click they idle
 * the main looper so the posted work runs before any assertion. Subclasses call me() for the tab
 * and user(...) to set up the saved profile.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.lansavio.activity.*;
import com.lansavio.adapter2.PersonalFragment;
import com.lansavio.domain.User;
import com.lansavio.stubserver.ApiServer;
import java.lang.reflect.Field;
import java.util.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Drives the me tab's screens; around each test, clears what the app keeps in singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    @Before
    @After
    public void reset() throws Exception {
        ApiServer.ensureStarted();
        // EventBus keeps its default instance in a private static field. Setting it to null makes
        // the next getDefault build a new bus, so no subscribers are left over from screens of
        // earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // With the instance cleared, getOrCreateInstance builds a new AppMain for the next test.
        AppMain.Companion.setInstance(null);
        MemberSDK.getService(LoginService.class).logout();
        // An empty mobile and nickname save a signed-out user over any profile that an earlier
        // test left behind.
        user("", "");
    }

    static User user() {
        return User.Companion.getInstance();
    }

    static void user(String mobile, String nickname) {
        // The uid is always u10001, the same uid ProfileTest's @After sends. The avatar fields are
        // cleared, and save() persists the result that saved() reads back.
        user().setUid("u10001");
        user().setMobile(mobile);
        user().setNickname(nickname);
        user().setAvatarPath("");
        user().setAvatarURL("");
        user().save();
    }

    static String saved() {
        return AppMain.Companion.getOrCreateInstance().getUserInfo();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] i = new Intent[1];
        // Takes the next started intent off the queue, asserts its target class and builds that
        // activity from the same intent, so its extras carry over.
        Waits.until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return start(type, i[0]);
    }

    static PersonalFragment me() throws Exception {
        MainActivity main = HomeTest.openMain();
        main.findViewById(com.yiauv.fuli.apps.android.R.id.me).performClick();
        // Idling lets the tab switch's fragment transaction finish before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof PersonalFragment) return (PersonalFragment) f;
        throw new AssertionError("no me tab");
    }

    /** The drawable resource the header's avatar shows; 0 for a loaded picture. */
    static int avatar(PersonalFragment me) {
        // The avatar is expected as the first child of the first child of the fragment's root
        // view.
        ImageView avatar = (ImageView) ((ViewGroup) ((ViewGroup) me.getView()).getChildAt(0)).getChildAt(0);
        // No drawable gives -1. A drawable not made from a resource reports a negative id, which
        // Math.max turns into 0.
        return avatar.getDrawable() == null ? -1 : Math.max(0, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** The sign-in screen the header opens, where it signs in unless mobile is null. */
    static MobileActivity signInScreen(PersonalFragment me, String mobile, String password) throws Exception {
        // The header shows 未登录 while signed out, and tapping it starts the sign-in screen.
        tap(me.getView(), "未登录");
        MobileActivity screen = next(me.getActivity(), MobileActivity.class);
        if (mobile != null) logIn(screen, mobile, password);
        return screen;
    }

    static void logIn(MobileActivity screen, String mobile, String password) {
        screen.getPhoneInput().setText(mobile);
        screen.getPasswordInput().setText(password);
        tap(root(screen), "登录");
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void await(String toast) throws Exception {
        Waits.until(() -> toast.equals(toast()));
    }

    static List<View> all(View v, String text, List<View> found) {
        // contentEquals compares the CharSequence text, so styled or editable text matches too.
        // The walk is depth-first in child order, so matches come back in layout order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), text, found);
        return found;
    }

    static boolean shows(View root, String text) {
        return !all(root, text, new ArrayList<>()).isEmpty();
    }

    /** Clicks the first view showing the text that (or whose parent) takes clicks. */
    static void tap(View root, String text) {
        for (View v : all(root, text, new ArrayList<>())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.performClick()) {
                // Idling runs the work the click posted, so its effects are visible to the next
                // line.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no match, nor any of its ancestors, handles the click.
        throw new AssertionError("nothing to tap: " + text);
    }
}
