/*
 * Holds the shared way in to the main screen for the other tests and checks that screen itself.
 * openMainController resets the app singleton and the default EventBus and launches through the
 * package's launcher intent. It waits until the launch screen has asked for its next activity and
 * AppMain holds category icons and commodities, then builds MainActivity from that intent. page,
 * list and goods dig a tab's GoodsListFragment, RecyclerView and adapter out of it. The tests
 * cover the bottom buttons switching fragments, the category tab titles and types, search, cart,
 * and the home header's banner, icons, hot sales and floating sort bar.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.LaunchActivity;
import com.lansavio.activity.MMMWebViewActivity;
import com.lansavio.activity.MainActivity;
import com.lansavio.activity.SearchActivity;
import com.lansavio.adapter2.GoodsListFragment;
import com.lansavio.adapter2.PersonalFragment;
import com.lansavio.adapter2.RecommendFragment;
import com.lansavio.adapter2.TabPagerAdapter;
import com.lansavio.category.CategoryFragment;
import com.lansavio.data.Promotions.Promotion;
import com.lansavio.stubserver.ApiServer;
import com.yiauv.fuli.apps.android.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Launches the app from the launcher intent and opens the main screen it asks for. */
    static MainActivity openMain() throws Exception {
        return openMainController().get();
    }

    static ActivityController<MainActivity> openMainController() throws Exception {
        // The server must be up before LaunchActivity sends its start requests.
        ApiServer.ensureStarted();
        // as in a new process: no AppMain yet, and no EventBus whose main poster waits on a message an earlier test dropped
        AppMain.Companion.setInstance(null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault build a fresh bus.
        bus.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is the one Android would use, so the test enters through whatever
        // activity the manifest marks as the entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        AppMain app = AppMain.Companion.getOrCreateInstance();
        Intent[] next = new Intent[1];
        // next[0] is kept once seen, because getNextStartedActivity removes the intent it returns;
        // the wait then goes on until both startup lists are set.
        Waits.until(() -> (next[0] != null || (next[0] = shadowOf(launch).getNextStartedActivity()) != null)
                && app.getCategoryIcons() != null && app.getCommodities() != null);
        // setup runs create, start, postCreate and resume; the controller is returned so callers
        // can drive the lifecycle further.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    static GoodsListFragment page(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Reads a home tab's fragment back from the pager adapter by position.
        return (GoodsListFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    static RecyclerView list(GoodsListFragment page) {
        // Only works once the fragment's view has been created.
        return ((EasyRecyclerView) page.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    static RecyclerArrayAdapter<Promotion> goods(GoodsListFragment page) {
        return (RecyclerArrayAdapter<Promotion>) list(page).getAdapter();
    }

    /** Taps the button; the one tab fragment left showing (asserting at most three were made). */
    private static Fragment shown(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // The idle runs the fragment transaction that the tap commits.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        int made = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the content container count; any others, such as the
            // pager's tab fragments, are skipped.
            if (f.getId() != R.id.fragmentContent) continue;
            made++;
            if (!f.isHidden()) {
                // A second visible fragment fails here, so exactly one is shown.
                assertEquals(null, shown);
                shown = f;
            }
        }
        // No more than three fragments ever, one per bottom button, shows none was made twice.
        assertTrue(made <= 3);
        return shown;
    }

    @Test
    public void mainTabsShowEachFragmentMadeOnceAndHideTheOthers() throws Exception {
        MainActivity main = openMain();
        Fragment recommend = shown(main, R.id.recommend);
        assertTrue(recommend instanceof RecommendFragment);
        assertTrue(shown(main, R.id.me) instanceof PersonalFragment);
        assertTrue(shown(main, R.id.home) instanceof CategoryFragment);
        // Going back to the first button gives the same instance, so fragments are hidden and
        // shown rather than replaced.
        assertSame(recommend, shown(main, R.id.recommend));
    }

    @Test
    public void homeTabsListTheCategoriesAndOpenSearchAndCart() throws Exception {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        String[] titles = {"今日精选", "内衣", "母婴", "女装", "男装", "化妆", "鞋包", "美食", "数码", "居家", "文体"};
        // The expected type of each tab, paired by index with its title.
        int[] types = {0, 10, 2, 1, 9, 3, 5, 6, 8, 4, 7};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(types[i], page(main, i).getType());
        }
        main.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.cart).performClick();
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cart.getAction());
        // The cart opens in an outside viewer, with the pid added to its address.
        assertEquals("https://main.m.taobao.com/cart/index.html?pid=YOUR_PID", cart.getDataString());
    }

    /** The banner page laid out offset pages right of the one shown. */
    private static View bannerPage(ViewPager pager, int offset) {
        // Pages sit side by side at multiples of the pager width; the one whose left edge lies
        // offset widths past the current scroll is offset pages right of the shown one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() + offset * pager.getWidth()) return page;
        }
        throw new AssertionError("no banner page at " + offset);
    }

    @Test
    public void homeHeaderShowsBannerIconsHotSalesAndFloatingSortBar() throws Exception {
        MainActivity main = openMain();
        GoodsListFragment home = page(main, 0);
        RecyclerArrayAdapter<Promotion> goods = goods(home);
        // Goods, banner images and the header view arrive separately, so all three are waited for.
        Waits.until(() -> goods.getCount() > 0 && !home.getImages().isEmpty() && home.getHeaderView() != null);
        Thread.sleep(200);
        // The short sleep and idle let the header finish binding before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup header = (ViewGroup) home.getHeaderView();

        // the banner: one page (and dot) per banner of the list; web pages open the web view, native ones the trade host
        ConvenientBanner<?> banner = home.getBanner();
        ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        // The banner's second child is its row of dots, one per banner, four in all.
        assertEquals(4, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        bannerPage(bannerPager, 0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MMMWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The first banner's link comes out as a full address on the files host.
        assertEquals("http://files.example/act/newcomer.html", web.getStringExtra("url"));
        bannerPage(bannerPager, 1).performClick();
        // The second banner opens its item page with ACTION_VIEW and the pid added.
        assertEquals("https://item.taobao.com/item.htm?id=600106&pid=YOUR_PID", shadowOf(main).getNextStartedActivity().getDataString());
        int shownBanner = bannerPager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Idling four seconds of looper time lets the banner's auto turn fire, moving it exactly
        // one page on.
        assertEquals(shownBanner + 1, bannerPager.getCurrentItem());
        // a web page whose link is already whole opens as it is: the third banner, now laid out
        for (int i = 0; i < bannerPager.getChildCount(); i++) {
            View page = bannerPager.getChildAt(i);
            // Left edge divided by width gives a page's index; modulo 4 maps it to its banner, so
            // remainder 2 is the third banner wherever the loop has got to.
            if (page.getLeft() / bannerPager.getWidth() % 4 == 2) page.performClick();
        }
        assertEquals("http://files.example/act/baby.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // the N-th category icon switches the home tabs to tab N
        ViewGroup iconRows = (ViewGroup) ((ViewGroup) header.getChildAt(2)).getChildAt(0);
        ViewPager tabsPager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        AppMain app = AppMain.Companion.getOrCreateInstance();
        ((ViewGroup) iconRows.getChildAt(0)).getChildAt(0).performClick();
        // Icon 0 selects tab 1, because tab 0 is the home list, and that tab's title is the
        // icon's.
        assertEquals(1, tabsPager.getCurrentItem());
        assertEquals(app.getCategoryIcons().get(0).getTitle(), tabs.getTabAt(1).getText().toString());
        ViewGroup secondRow = (ViewGroup) iconRows.getChildAt(1);
        secondRow.getChildAt(secondRow.getChildCount() - 1).performClick();
        // The last icon of the second row selects the tab at the icon count, so that row ends the
        // icons: with N icons, icon N-1 maps to tab N.
        assertEquals(app.getCategoryIcons().size(), tabsPager.getCurrentItem());

        // hot sales: the eight stored hot items in two rows; a cell opens its aliUrl
        ViewGroup hot = (ViewGroup) header.getChildAt(3);
        assertEquals(4, ((ViewGroup) hot.getChildAt(1)).getChildCount());
        // Children 1 and 2 of the hot block are the two rows, four cells each for the eight items.
        assertEquals(4, ((ViewGroup) hot.getChildAt(2)).getChildCount());
        ((ViewGroup) hot.getChildAt(1)).getChildAt(0).performClick();
        // The first hot cell opens its coupon link with the pid added.
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=ac600106&itemId=600106&pid=YOUR_PID",
                shadowOf(main).getNextStartedActivity().getDataString());

        // the floating sort bar shows once the header's own sort bar scrolls off, and hides again
        RecyclerView list = list(home);
        assertEquals(View.GONE, home.getSortBar().getVisibility());
        list.scrollBy(0, header.getHeight());
        assertEquals(View.VISIBLE, home.getSortBar().getVisibility());
        list.scrollBy(0, -2 * header.getHeight());
        // Scrolling down by the header's height takes the header's own sort bar off screen and
        // shows the floating one; scrolling back up twice as far hides it again.
        assertEquals(View.GONE, home.getSortBar().getVisibility());
    }
}
