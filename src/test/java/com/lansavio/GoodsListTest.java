/*
 * Exercises GoodsListFragment on the main screen through the helpers HomeTest shares. The tests
 * cover opening a category tab and its first page, card texts, the sort bar, paging at the footer,
 * dropping out-of-date sort answers, a refused banner list, and goods links. Lists are read back
 * from the tab's RecyclerArrayAdapter and compared by goods id. Card views are made to exist by
 * scrolling and idling the main looper. Started activities are read from the Robolectric shadow.
 * Waits.until is needed wherever an answer comes back from the server on another thread.
 */
package com.lansavio;

import static com.lansavio.HomeTest.goods;
import static com.lansavio.HomeTest.list;
import static com.lansavio.HomeTest.openMain;
import static com.lansavio.HomeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.MainActivity;
import com.lansavio.adapter2.GoodsListFragment;
import com.lansavio.data.Promotions.Promotion;
import com.yiauv.fuli.apps.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

    /** Taps the tab and waits for the first page of its list. */
    private static GoodsListFragment showTab(MainActivity main, int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        GoodsListFragment page = page(main, tab);
        // Requiring page 1 as well as some goods makes it wait for that tab's first page
        // specifically.
        Waits.until(() -> goods(page).getCount() > 0 && page.getPage() == 1);
        return page;
    }

    /**
     * Goods ids in adapter order, the form most assertions compare.
     */
    private static List<String> ids(RecyclerArrayAdapter<Promotion> goods) {
        List<String> ids = new ArrayList<>();
        for (Promotion p : goods.getAllData()) ids.add(p.getGoodsId());
        return ids;
    }

    private static View card(RecyclerView list, int position) {
        // RecyclerView binds only rows it lays out; scrolling there and idling the main looper
        // runs that layout, otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Flattens a card to title|price|original price|sales|price label|coupon badge, with "-" when
     * the badge is not visible, so one string compare checks the whole card.
     */
    private static String shows(View card) {
        TextView badge = card.findViewById(R.id.couponPrice);
        return text(card, R.id.listItemTitle) + "|" + text(card, R.id.listItemPrice) + "|" + text(card, R.id.listItemOrgPrice) + "|"
                + text(card, R.id.listItemSaleNum) + "|" + text(card, R.id.listItemPriceLabel) + "|"
                + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "-");
    }

    @Test
    public void goodsListShowsPagesSortsAndCards() throws Exception {
        MainActivity main = openMain();
        // Tab 3 is 女装 in the tab order HomeTest checks.
        GoodsListFragment women = showTab(main, 3);
        RecyclerArrayAdapter<Promotion> goods = goods(women);
        assertEquals(Arrays.asList("600101", "600102", "600103", "600104", "600105", "600106"), ids(goods));
        // Selecting tab 3 did not fill its neighbour: tab 4 still has no goods.
        assertEquals(0, goods(page(main, 4)).getCount());

        RecyclerView list = list(women);
        assertEquals("碎花连衣裙|99|天猫价 129|销量 5230|券后|30元券", shows(card(list, 0)));
        assertEquals("纯棉短袖T恤|39.9|淘宝价 49.9|销量 12860|券后|10元券", shows(card(list, 1)));
        // The fourth card has no coupon: its label reads 折后 and its badge is hidden, while
        // couponed cards read 券后 with a 元券 badge.
        assertEquals("方领连衣裙|159|天猫价 159|销量 2310|折后|-", shows(card(list, 3)));

        ViewGroup sortBar = (ViewGroup) women.getSortBar();
        TextView normal = (TextView) sortBar.getChildAt(0), price = (TextView) sortBar.getChildAt(2);
        // The first sort child starts red as the active sort.
        assertEquals(ContextCompat.getColor(main, R.color.red), normal.getCurrentTextColor());
        price.performClick();
        // A new sort starts the list again at page 1, with at least the six goods of that page.
        Waits.until(() -> goods.getCount() >= 6 && women.getPage() == 1);
        // The server's order for the price sort; only the first six are compared, since the list
        // may already hold more.
        assertEquals(Arrays.asList("600106", "600102", "600105", "600103", "600107", "600101"), ids(goods).subList(0, 6));
        assertEquals(ContextCompat.getColor(main, R.color.red), price.getCurrentTextColor());
        // The tapped sort turns red and the previous one goes back to the title colour.
        assertEquals(ContextCompat.getColor(main, R.color.title_color), normal.getCurrentTextColor());

        // reaching the footer asks for the next page, in the same order, and appends it
        card(list, goods.getCount());
        // The first sorted page of six plus the two goods of page 2 makes eight, appended after
        // the first six.
        Waits.until(() -> goods.getCount() == 8);
        assertEquals(Arrays.asList("600108", "600104"), ids(goods).subList(6, 8));
    }

    @Test
    public void onlyTheLatestSortIsListedAndAStoppedScreenStillHearsItsPages() throws Exception {
        // Keeps the controller so the screen can be paused and stopped later in the test.
        ActivityController<MainActivity> screen = HomeTest.openMainController();
        GoodsListFragment women = showTab(screen.get(), 3);
        ViewGroup sortBar = (ViewGroup) women.getSortBar();
        // two sorts asked for at once: the first one's answer is dropped
        sortBar.getChildAt(1).performClick();
        // Sent right after the sort on child 1, before that answer is back.
        sortBar.getChildAt(2).performClick();
        Waits.until(() -> goods(women).getCount() >= 6);
        // The sleep gives the dropped first answer time to arrive and the idle delivers it, so the
        // check below would catch it had it been listed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("600106", "600102", "600105", "600103", "600107", "600101"), ids(goods(women)));
        // Page stays at 1, so no answer was taken as a further page.
        assertEquals(1, women.getPage());
        // Cycling through pause, stop, start and resume checks the list still takes page answers
        // after its screen was stopped; if it did not, the default sort below would never show.
        screen.pause().stop().start().resume();
        sortBar.getChildAt(0).performClick();
        // 600101 first marks the default order again, as in the first test.
        Waits.until(() -> goods(women).getCount() == 6 && ids(goods(women)).get(0).equals("600101"));
    }

    @Test
    public void bannerListRefusedLeavesTheHomeListWorking() throws Exception {
        // Makes the server refuse the banner list with 503; it is cleared in finally so later
        // tests get banners again.
        System.setProperty("stubserver.fail./banner_list.json", "503");
        try {
            GoodsListFragment home = showTab(openMain(), 0);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // After a short wait for the refused request to be handled, the home tab has its
            // goods, since showTab waited for them, and no banners.
            assertTrue(home.getBanners().isEmpty());
        } finally {
            System.clearProperty("stubserver.fail./banner_list.json");
        }
    }

    @Test
    public void anItemAlreadyListedIsNotListedAgain() throws Exception {
        MainActivity main = openMain();
        GoodsListFragment women = showTab(main, 3);
        // every list hears each page loaded and offers its own last page again
        showTab(main, 4);
        // The women's list keeps its six ids in the same order, with nothing added again.
        assertEquals(Arrays.asList("600101", "600102", "600103", "600104", "600105", "600106"), ids(goods(women)));
        // goods are the same by their goods id alone, also as keys
        Promotion a = goods(women).getAllData().get(0), b = new Promotion();
        b.setGoodsId("600101");
        // Equality ignores every other field, since b has only its id set, and equal goods hash
        // alike, so a set keeps one of them.
        assertTrue(a.equals(b) && new HashSet<>(Arrays.asList(a, b)).size() == 1);
        // Null and a bare id string are not equal to goods, so equals checks the type too.
        assertFalse(a.equals(null) || a.equals("600101"));
    }

    @Test
    public void cardsOpenTheCouponLinkOrTheItemPage() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = list(showTab(main, 3));
        card(list, 0).performClick();
        Intent[] opened = new Intent[1];
        // Card 0 has a coupon and opens its coupon page, built from its activity id and goods id
        // with the pid added; the wait is because that start is asynchronous.
        Waits.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=ac600101&itemId=600101&pid=YOUR_PID", opened[0].getDataString());
        card(list, 3).performClick();
        // The fourth card, without a coupon, opens the item page at once, with no wait needed.
        assertEquals("https://item.taobao.com/item.htm?id=600104&pid=YOUR_PID", shadowOf(main).getNextStartedActivity().getDataString());

        // a coupon the lookup does not know, or goods without a click link, open the item page
        Promotion unknown = new Promotion();
        unknown.setGoodsId("600104");
        unknown.setQuanPrice("5");
        AppMain.Companion.getOrCreateInstance().openProductDetail(main, unknown, null);
        Waits.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Goods with a coupon price but no known coupon, and no click link, open the item page
        // built from the goods id.
        assertEquals("https://item.taobao.com/item.htm?id=600104&pid=YOUR_PID", opened[0].getDataString());
        unknown.setAliClick("https://item.taobao.com/item.htm?id=600104&ali_trackid=1");
        unknown.setQuanLink("https://uland.taobao.com/coupon/edetail?activityId=ac600104");
        AppMain.Companion.getOrCreateInstance().openProductDetail(main, unknown, null);
        Waits.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Once a click link is set it becomes the item page, with the pid added after its own
        // query, even though a coupon link is set too.
        assertEquals("https://item.taobao.com/item.htm?id=600104&ali_trackid=1&pid=YOUR_PID", opened[0].getDataString());
    }
}
