/*
 * Tests the recommend tab of the main screen. The @Before opens MainActivity through
 * HomeTest.openMain, taps the recommend button and waits until the fragment manager holds a
 * RecommendFragment. Adapter position 0 is a header view with brand rows, a title and pick cards;
 * the positions after it are RecommendView area rows. item() scrolls until RecyclerView binds a
 * position, text() walks the header by child indexes, and opened() takes the next intent started
 * from the main activity.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.lansavio.activity.MainActivity;
import com.lansavio.activity.RecommendResult;
import com.lansavio.activity.SearchActivity;
import com.lansavio.adapter.ItemHolder;
import com.lansavio.adapter.RecommendView;
import com.lansavio.adapter2.RecommendFragment;
import com.lansavio.domain.RecommendType;
import com.yiauv.fuli.apps.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recommend tab, reached from the launcher and the recommend button. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    private MainActivity main;
    private RecommendFragment tab;
    private ViewGroup header;

    @Before
    public void openTab() throws Exception {
        main = HomeTest.openMain();
        main.findViewById(R.id.recommend).performClick();
        // The fragment may not be added right after the click, so the whole fragment list is
        // rescanned until a RecommendFragment appears.
        Waits.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecommendFragment) tab = (RecommendFragment) f;
            }
            return tab != null;
        });
        // Position 0 of the list is the header that the brand and pick tests walk through.
        header = (ViewGroup) item(0);
    }

    private View item(int position) throws Exception {
        RecyclerView list = ((EasyRecyclerView) tab.getView().findViewById(R.id.recyclerView)).getRecyclerView();
        // Waits first for the adapter to hold the position and then for a bound holder.
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        Waits.until(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        Waits.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecommendView row(int position) throws Exception {
        return (RecommendView) item(position);
    }

    /**
     * Each int selects a child of the previous ViewGroup, and the last view must be a TextView.
     * For example, text(header, 0, 0, 1) takes header child 0, then its child 0, then that view's
     * child 1.
     */
    private static String text(View view, int... path) {
        for (int i : path) view = ((ViewGroup) view).getChildAt(i);
        return ((TextView) view).getText().toString();
    }

    private Intent opened() throws Exception {
        Intent[] next = new Intent[1];
        // The intent is stored through an array from inside the lambda and is taken off the queue,
        // so each call sees only the next start.
        Waits.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void tabShowsAreaRowsBrandsAndPicks() throws Exception {
        assertFalse(tab.isHidden());
        assertEquals(4, tab.getAdapter().getCount());
        RecommendView row = row(1);
        assertEquals("夏日清凉", ((TextView) row.findViewById(R.id.recommendTitle)).getText());
        assertEquals("防晒降温好物", ((TextView) row.findViewById(R.id.recommendDesc)).getText());
        assertEquals(3, row.getItemHolders().size()); // three cells, a third of the screen each
        ItemHolder cell = row.getItemHolders().get(2);
        assertEquals("不锈钢保温杯男女便携大容量", cell.getTitle().getText());
        assertEquals("¥49", cell.getPrice().getText());
        assertEquals("宝宝成长", ((TextView) row(2).findViewById(R.id.recommendTitle)).getText());
        // two rows of three brands, then the title, then picks 1 to 3 as cards
        assertEquals("棉语家纺", text(header, 0, 0, 1));
        assertEquals("食味坊", text(header, 2, 4, 1));
        // Pick cards are header children 6, 8 and 10. 6,1,0 is the first pick's title, and 10,1,1
        // and 10,1,3 are the third pick's coupon and price texts.
        assertEquals("夏季新款碎花连衣裙女中长款雪纺裙", text(header, 6, 1, 0));
        assertEquals("领券省60元", text(header, 10, 1, 1));
        assertEquals("¥ 199", text(header, 10, 1, 3));

        tab.getView().findViewById(R.id.search).performClick();
        // The search button opens SearchActivity, and the cart button opens the cart page with the
        // pid placeholder.
        assertEquals(SearchActivity.class.getName(), opened().getComponent().getClassName());
        tab.getView().findViewById(R.id.cart).performClick();
        assertEquals("https://main.m.taobao.com/cart/index.html?pid=YOUR_PID", opened().getDataString());
    }

    @Test
    public void rowCellOpensItemPageAndRowOpensAreaList() throws Exception {
        row(1).getItemHolders().get(0).getContainer().performClick();
        // The first cell of the first area row opens item 600106.
        assertEquals("https://item.taobao.com/item.htm?id=600106&pid=YOUR_PID", opened().getDataString());
        // Tapping the row itself, not a cell, opens the area list with the row's title and id and
        // no recommendType.
        row(3).performClick();
        Intent result = opened();
        assertEquals(RecommendResult.class.getName(), result.getComponent().getClassName());
        assertEquals("数码潮品", result.getStringExtra("recommendTitle"));
        assertEquals("103", result.getStringExtra("recommendBrandId"));
        assertFalse(result.hasExtra("recommendType"));
    }

    @Test
    public void brandOpensBrandListAndCardOpensItsCouponLinkWithPid() throws Exception {
        ((ViewGroup) header.getChildAt(2)).getChildAt(2).performClick();
        // Header child 2 is the second brand row, and its child 2 is the brand 跑酷运动 with id 205.
        Intent result = opened();
        assertEquals(RecommendResult.class.getName(), result.getComponent().getClassName());
        assertEquals("跑酷运动", result.getStringExtra("recommendTitle"));
        assertEquals("205", result.getStringExtra("recommendBrandId"));
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(RecommendType.Brand.ordinal(), result.getIntExtra("recommendType", -1));
        // the card's link carries the feed's pid; the user's pid replaces it
        ((ViewGroup) header.getChildAt(8)).getChildAt(1).performClick();
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=ac600302&itemId=600302&pid=YOUR_PID",
                opened().getDataString());
    }

    @Test
    public void refusedListEndsTheProgressAndSaysSo() throws Exception {
        // A system property keyed by the stub path, with the value 503, asks the stub server to
        // refuse that list. The finally block clears it so other tests get normal answers.
        System.setProperty("stubserver.fail./youzi/youzi2.json", "503");
        try {
            // Reloads directly instead of through the UI, so the failure path runs on the tab that
            // is already open.
            tab.loadRecommendations();
            Waits.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            // The failed reload leaves the four entries that are already shown in place.
            assertEquals(4, tab.getAdapter().getCount());
        } finally {
            System.clearProperty("stubserver.fail./youzi/youzi2.json");
        }
    }
}
