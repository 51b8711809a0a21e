/*
 * Tests SearchResult, reached through SearchTest.searchFromHome or opened with a "search" extra.
 * It also holds the static helpers that SearchRecordTest uses: ids() reads the goods ids in
 * adapter order, scrollToEnd() pages until a given count and the no-more footer appear, and
 * sortBy() clicks a sort tab. Each test starts the stub server and clears AppMain first.
 */
package com.lansavio;

import static com.lansavio.SearchTest.goods;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.*;
import com.lansavio.data.Promotions.Promotion;
import com.lansavio.stubserver.ApiServer;
import com.yiauv.fuli.apps.android.R;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Job 4 of issue 7: SearchResult. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    @Before
    public void fresh() {
        ApiServer.ensureStarted();
        AppMain.Companion.setInstance(null);
    }

    /** The goods ids of the list, in order. */
    static List<String> ids(RecyclerArrayAdapter<?> adapter) {
        List<String> out = new ArrayList<>();
        // Every data item is cast to Promotion, so an adapter holding anything else throws
        // ClassCastException.
        for (Object o : adapter.getAllData()) out.add(((Promotion) o).getGoodsId());
        return out;
    }

    /** Scrolls the list to its footer, which asks for the next page, and waits for count goods. */
    static void scrollToEnd(Activity a, int count) throws Exception {
        RecyclerView list = ((EasyRecyclerView) a.findViewById(R.id.resultListView)).getRecyclerView();
        // The first scroll reaches the footer, which asks for the next page. The second scroll
        // follows the footer after the new goods push it down.
        list.scrollToPosition(goods(a).getItemCount() - 1);
        Waits.until(() -> goods(a).getCount() == count);
        list.scrollToPosition(goods(a).getItemCount() - 1);
        Waits.until(() -> {
            // findViewByPosition gives null until the footer is laid out, so the wait only passes
            // once it is bound and shows 没有更多了.
            View last = list.getLayoutManager().findViewByPosition(goods(a).getItemCount() - 1);
            return last instanceof TextView && ((TextView) last).getText().toString().equals("没有更多了");
        });
    }

    /**
     * tab indexes the children of the header's first child; these tests use 1 for sales first and
     * 2 for price from low to high.
     */
    static void sortBy(Activity a, int tab) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.header)).getChildAt(0)).getChildAt(tab).performClick();
    }

    @Test
    public void resultShowsKeywordAndMatchingGoodsPagesToTheEndAndBarReturnsToSearch() throws Exception {
        SearchResult r = SearchTest.searchFromHome("纯棉");
        assertEquals("纯棉", ((TextView) r.findViewById(R.id.search)).getText().toString());
        Waits.until(() -> goods(r).getCount() == 6);
        assertEquals(Arrays.asList("600102", "600203", "600401", "600406", "600901", "601002"), ids(goods(r)));

        // The second page adds one good, 601004, for a total of 7.
        scrollToEnd(r, 7);
        assertEquals("601004", ids(goods(r)).get(6));
        // the first answer's aliSearch flag went with the second page's request
        assertTrue(r.getJsonContent(), r.getJsonContent().contains("/taokeouts/1?") && r.getJsonContent().contains("&pageNum=2"));

        // The top bar finishes the result screen and starts SearchActivity. That activity is built
        // from the started intent so the keyword carries back into its search box.
        r.findViewById(R.id.top).performClick();
        assertTrue(r.isFinishing());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals("纯棉", ((EditText) s.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void failedSearchEndsTheProgressAndSaysSo() throws Exception {
        // "drop" asks the stub server to drop the connection for the first search request; the
        // finally block clears it.
        System.setProperty("stubserver.fail./taokeouts/0", "drop");
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class).putExtra("search", "纯棉");
            SearchResult r = Robolectric.buildActivity(SearchResult.class, i).setup().get();
            Waits.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            // Child 1 of the result list view being gone after the toast shows that the progress
            // ended.
            assertEquals(View.GONE, ((ViewGroup) r.findViewById(R.id.resultListView)).getChildAt(1).getVisibility());
        } finally {
            System.clearProperty("stubserver.fail./taokeouts/0");
        }
    }

    @Test
    public void sortBarReordersTheGoods() throws Exception {
        SearchResult r = SearchTest.searchFromHome("纯棉");
        Waits.until(() -> goods(r).getCount() == 6);
        sortBy(r, 2); // 价格从低到高, its next page too
        Waits.until(() -> goods(r).getCount() >= 6);
        // The price order applies to the first page, and the following page adds 600401 as the
        // seventh good.
        assertEquals(Arrays.asList("600102", "600203", "600406", "600901", "601002", "601004"), ids(goods(r)).subList(0, 6));
        scrollToEnd(r, 7);
        assertEquals("600401", ids(goods(r)).get(6));
        sortBy(r, 1); // 销量优先
        Waits.until(() -> goods(r).getCount() >= 6);
        // Choosing sales resorts the list; only the first six ids are compared.
        assertEquals(Arrays.asList("601002", "600901", "600102", "600406", "601004", "600203"), ids(goods(r)).subList(0, 6));
    }
}
