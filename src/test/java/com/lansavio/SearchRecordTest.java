/*
 * Tests SearchRecord, which opens with either a "search" keyword extra or an "image" extra holding
 * a MediaItem from the home feed, and lists the goods the stub server returns. It borrows goods()
 * from SearchTest and ids(), scrollToEnd() and sortBy() from SearchResultTest. The expected id
 * lists follow the stub server's fixed data. Each test starts the server and clears AppMain first.
 */
package com.lansavio;

import static com.lansavio.SearchResultTest.ids;
import static com.lansavio.SearchTest.goods;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.lansavio.activity.SearchRecord;
import com.lansavio.data.Media.MediaItem;
import com.lansavio.net.HttpUtil;
import com.lansavio.stubserver.ApiServer;
import com.lansavio.util.JsonParser;
import com.yiauv.fuli.apps.android.R;

import java.io.Serializable;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Job 5 of issue 7: SearchRecord, opened with a keyword or an image record. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecordTest {
    @Before
    public void fresh() {
        ApiServer.ensureStarted();
        AppMain.Companion.setInstance(null);
    }

    static SearchRecord open(String extra, Serializable value) {
        // value is Serializable so that both a String keyword and a MediaItem record fit the same
        // extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchRecord.class).putExtra(extra, value);
        return Robolectric.buildActivity(SearchRecord.class, i).setup().get();
    }

    /** The image records of the home feed, read as the app reads them. */
    static List<MediaItem> records() {
        // The feed is fetched and parsed again on every call, so a record that one call changes
        // does not appear in the next call's list.
        return JsonParser.parseBanners(HttpUtil.fetch("http://api.shop.example/androidinit"));
    }

    static String title(SearchRecord r) {
        return ((TextView) r.findViewById(R.id.rec)).getText().toString();
    }

    @Test
    public void keywordRecordListsTheGoodsForItsWords() throws Exception {
        SearchRecord r = open("search", "蓝牙");
        assertEquals("蓝牙", title(r));
        // The keyword 蓝牙 matches two goods, listed in the order the server returns them.
        Waits.until(() -> goods(r).getCount() == 2);
        assertEquals(Arrays.asList("600801", "600808"), ids(goods(r)));
    }

    @Test
    public void spacedOrCommaKeywordSplitsIntoWholeWords() throws Exception {
        SearchRecord spaced = open("search", "T 棉"); // k=T&k=棉
        Waits.until(() -> goods(spaced).getCount() == 3);
        assertEquals(Arrays.asList("600102", "600203", "600901"), ids(goods(spaced)));
        SearchRecord comma = open("search", "短袖，夏季"); // k=短袖&k=夏季
        Waits.until(() -> goods(comma).getCount() == 2);
        assertEquals(Arrays.asList("600901", "601004"), ids(goods(comma)));
    }

    @Test
    public void imageRecordShowsDescOrTitleAndQueriesItsParam() throws Exception {
        SearchRecord withDesc = open("image", records().get(2)); // 蓝牙数码, desc 蓝牙专区, t=8&k=蓝牙
        // When a record has a desc, the title shows the desc instead of the record's title.
        assertEquals("蓝牙专区", title(withDesc));
        Waits.until(() -> goods(withDesc).getCount() == 2);
        assertEquals(Arrays.asList("600801", "600808"), ids(goods(withDesc)));

        SearchRecord noDesc = open("image", records().get(1)); // 宝宝好物, no desc, t=2
        // With no desc the record's own title is shown.
        assertEquals("宝宝好物", title(noDesc));
        Waits.until(() -> goods(noDesc).getCount() == 6);
        assertEquals(Arrays.asList("600201", "600202", "600203", "600204", "600205", "600206"), ids(goods(noDesc)));
        // Scrolling to the footer loads a second page, bringing the total to 8 before the no-more
        // text appears.
        SearchResultTest.scrollToEnd(noDesc, 8);

        MediaItem emptyValue = records().get(1); // t=2&k=: the empty k is sent empty
        emptyValue.setParam("t=2&k=");
        SearchRecord r = open("image", emptyValue);
        // The query t=2 with an empty k still yields the same six goods as t=2 alone.
        Waits.until(() -> goods(r).getCount() == 6);
    }

    @Test
    public void sortBarReordersTheGoods() throws Exception {
        SearchRecord r = open("image", records().get(1));
        Waits.until(() -> goods(r).getCount() == 6);
        // Tab 2 of the sort bar orders by price from low to high.
        SearchResultTest.sortBy(r, 2); // 价格从低到高
        Waits.until(() -> goods(r).getCount() >= 6);
        // Only the first six are compared, because a later page may already be appended.
        assertEquals(Arrays.asList("600204", "600203", "600202", "600205", "600206", "600201"), ids(goods(r)).subList(0, 6));
        SearchResultTest.sortBy(r, 1); // 销量优先, its next page too
        Waits.until(() -> goods(r).getCount() >= 6);
        SearchResultTest.scrollToEnd(r, 8);
        // The second page also follows sales order, so all 8 ids are compared after paging to the
        // end.
        assertEquals(Arrays.asList("600204", "600201", "600202", "600203", "600207", "600205", "600206", "600208"), ids(goods(r)));
    }

    @Test
    public void sortChosenWhileAnotherLoadsListsOnlyItsPage() throws Exception {
        SearchRecord r = open("image", records().get(1));
        Waits.until(() -> goods(r).getCount() == 6);
        // The sales sort is chosen and then price right away, before the sales answer arrives.
        SearchResultTest.sortBy(r, 1);
        SearchResultTest.sortBy(r, 2);
        Waits.until(() -> goods(r).getCount() >= 6);
        // The sleep gives a late sales answer time to arrive, so any page it added would show in
        // the list checked below.
        Thread.sleep(500);
        Waits.until(() -> true);
        assertEquals(Arrays.asList("600204", "600203", "600202", "600205", "600206", "600201"), ids(goods(r)));
        // Only the price-sorted first page is kept, and the page counter stays at 1.
        assertEquals(1, r.getPage());
    }

    @Test
    public void emptyOrFailedAnswerShowsTheEmptyView() throws Exception {
        for (boolean fail : new boolean[]{false, true}) {
            // On the second pass, "drop" asks the stub server to drop the connection for this
            // path, so a failed answer ends the same way as an empty one.
            if (fail) System.setProperty("stubserver.fail./taokeouts/0", "drop");
            try {
                SearchRecord r = open("search", "没有的东西");
                ViewGroup list = r.findViewById(R.id.resultListView);
                // Either case must end with child 2 of the result list view visible, child 0 gone
                // and no goods.
                Waits.until(() -> list.getChildAt(2).getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, list.getChildAt(0).getVisibility());
                assertEquals(0, goods(r).getCount());
            } finally {
                System.clearProperty("stubserver.fail./taokeouts/0");
            }
        }
    }
}
