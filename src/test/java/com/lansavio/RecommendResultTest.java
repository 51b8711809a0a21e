/*
 * Tests RecommendResult opened with the extras the recommend tab sends: a title, a brand id and,
 * for brands, a recommendType. With no type the page is the area list, which loads further pages
 * when the end is reached. With the Brand ordinal the list loads once. open() fills the page, list
 * and adapter fields that footer() and tap() then use.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.RecommendResult;
import com.lansavio.domain.RecommendType;
import com.lansavio.stubserver.ApiServer;
import com.yiauv.fuli.apps.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RecommendResult as the recommend tab opens it: an area row (Youzi) or a brand cell (Brand). */
@RunWith(RobolectricTestRunner.class)
public class RecommendResultTest {
    private RecommendResult page;
    private RecyclerView list;
    private RecyclerArrayAdapter<?> adapter;

    private void open(String title, String id, Integer type) throws Exception {
        ApiServer.ensureStarted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendResult.class)
                .putExtra("recommendTitle", title).putExtra("recommendBrandId", id);
        // A null type leaves the extra out entirely, as the tab does for area rows.
        if (type != null) intent.putExtra("recommendType", type);
        page = Robolectric.buildActivity(RecommendResult.class, intent).setup().get();
        list = ((EasyRecyclerView) page.findViewById(R.id.resultListView)).getRecyclerView();
        adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
        // Reading the list only after it becomes visible makes sure the first answer has been
        // applied.
        Waits.until(() -> list.getVisibility() == View.VISIBLE); // the answer ends the progress view
    }

    private String footer() throws Exception {
        // The last adapter position is the footer. Scrolling there makes RecyclerView bind a
        // holder for it, whose text view is then read.
        list.scrollToPosition(adapter.getItemCount() - 1);
        Waits.until(() -> list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
        return String.valueOf(((TextView) list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView).getText());
    }

    private String tap(int position) throws Exception {
        list.scrollToPosition(position);
        Waits.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A one-element array lets the lambda store the intent. The assignment inside the
        // condition keeps the first started activity, which is also taken off the queue.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0].getDataString();
    }

    @Test
    public void areaListLoadsPagesAtTheEndUntilIsOver() throws Exception {
        open("夏日清凉", "101", null);
        assertEquals("夏日清凉", ((TextView) page.findViewById(R.id.title)).getText());
        Waits.until(() -> true);
        // The first page holds 6 goods. Scrolling to the end loads the next page up to 9, after
        // which the footer reads 没有更多了.
        assertEquals(6, adapter.getCount());
        list.scrollToPosition(adapter.getItemCount() - 1);
        Waits.until(() -> adapter.getCount() == 9);
        assertEquals("没有更多了", footer());
        // Position 8 is the last good, and it opens the item page with the pid placeholder.
        assertEquals("https://item.taobao.com/item.htm?id=600102&pid=YOUR_PID", tap(8));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void brandListLoadsOnceAndCardsOpenCouponOrItemPage() throws Exception {
        // The Brand ordinal makes the page load once, with no further pages.
        open("棉语家纺", "201", RecommendType.Brand.ordinal());
        assertEquals(6, adapter.getCount());
        assertEquals("没有更多了", footer());
        assertEquals("https://item.taobao.com/item.htm?id=601004&pid=YOUR_PID", tap(5));
        // The card at position 0 opens a coupon link, while the one at 5 opens its item page.
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=ac600401&itemId=600401&pid=YOUR_PID", tap(0));
    }

    @Test
    public void brandWithoutGoodsShowsNoMore() throws Exception {
        open("食味坊", "206", RecommendType.Brand.ordinal());
        // Brand 206 has no goods, yet the footer is still shown with the no-more text.
        assertEquals(0, adapter.getCount());
        assertEquals("没有更多了", footer());
    }
}
