package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lansavio.activity.LaunchActivity;
import com.lansavio.activity.MainActivity;
import com.lansavio.stubserver.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void server() {
        ApiServer.ensureStarted();
    }

    @Test
    public void launchStoresHotItemsAndIconsThenOpensMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        AppMain.Companion.setInstance(null); // as in a new process: earlier tests' launches filled it
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        AppMain app = AppMain.Companion.getOrCreateInstance();
        Waits.until(() -> app.getCategoryIcons() != null && app.getCommodities() != null);
        assertEquals(8, app.getCommodities().size());
        assertFalse(app.getCategoryIcons().isEmpty());
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
