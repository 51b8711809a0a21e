/*
 * Robolectric tests that drive the search flow from the home tab: a click on the home search box
 * opens SearchActivity, which shows hot words, saved history and live suggestions, and a search
 * starts SearchResult and stores the keyword in preferences. openFromHome replays the intent
 * MainActivity recorded, started reads the next activity launched from the application context,
 * where searches land, and searchFromHome chains both to reach the result screen. History is one
 * string of comma-terminated keywords, newest first, such as "防晒,纯棉,".
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.*;
import com.lansavio.stubserver.ApiServer;
import com.lansavio.util.PrefsUtil;
import com.yiauv.fuli.apps.android.R;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3 of issue 7: the search screen, its suggestions and AppMain.search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @Before
    public void fresh() {
        // The screens built below fetch hot words and suggestions from ApiServer as soon as they
        // are set up.
        ApiServer.ensureStarted();
        AppMain.Companion.setInstance(null); // it holds the application of an earlier test
    }

    /** Launches the app and taps the home tab's search box. */
    static SearchActivity openFromHome() throws Exception {
        MainActivity main = HomeTest.openMain();
        main.findViewById(R.id.search).performClick();
        // The home click only records an intent under Robolectric, so SearchActivity is built from
        // that recorded intent and gets whatever extras the home tab put on it.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** What AppMain.search started from the application context, or null. */
    static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** From the app's start: types the keyword, taps 搜索 and opens the result screen. */
    static SearchResult searchFromHome(String keyword) throws Exception {
        SearchActivity s = openFromHome();
        ((EditText) s.findViewById(R.id.search)).setText(keyword);
        s.findViewById(R.id.sou).performClick();
        // The result screen is built from the intent the search sent through the application
        // context, not through SearchActivity.
        return Robolectric.buildActivity(SearchResult.class, started()).setup().get();
    }

    static RecyclerArrayAdapter<?> goods(Activity a) {
        return (RecyclerArrayAdapter<?>) ((EasyRecyclerView) a.findViewById(R.id.resultListView)).getRecyclerView().getAdapter();
    }

    /**
     * Flattens rows of TextViews into their texts, row by row and left to right within a row, so
     * wrapped tags compare as one list.
     */
    static List<String> tags(LinearLayout rows) {
        List<String> out = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) out.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return out;
    }

    static String history() {
        // The raw stored string, which is "" once cleared.
        return PrefsUtil.getHistory(RuntimeEnvironment.getApplication(), "history");
    }

    @Test
    public void searchScreenShowsHotWordsWrappedAndHistoryNewestFirstThenClears() throws Exception {
        AppMain.Companion.getOrCreateInstance().saveSearchHistory("面膜");
        AppMain.Companion.getOrCreateInstance().saveSearchHistory("坚果");
        SearchActivity s = openFromHome();
        LinearLayout hot = s.findViewById(R.id.hot), his = s.findViewById(R.id.his);
        // Also waits for a laid-out width, since the wrap check below compares against
        // hot.getWidth(), which is 0 before layout.
        Waits.until(() -> hot.getChildCount() > 0 && hot.getWidth() > 0);
        assertEquals(Arrays.asList("连衣裙", "纯棉", "T恤", "蓝牙耳机", "面膜", "运动鞋", "保温杯", "坚果", "iPhone", "防晒"), tags(hot));
        // Ten words across more than one row shows they wrapped.
        assertTrue(hot.getChildCount() > 1);
        for (int r = 0; r < hot.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) hot.getChildAt(r);
            // Each row's last tag ends inside the container, so no row runs past its right edge.
            assertTrue(row.getChildAt(row.getChildCount() - 1).getRight() <= hot.getWidth());
        }
        assertEquals(View.VISIBLE, s.findViewById(R.id.histo).getVisibility());
        assertEquals(Arrays.asList("坚果", "面膜"), tags(his));

        s.findViewById(R.id.qingkong).performClick();
        assertEquals("", history());
        assertEquals(0, his.getChildCount());
    }

    @Test
    public void noHistoryIsHiddenTypingShowsSuggestionsDeleteBringsThemBackASuggestionSearches() throws Exception {
        SearchActivity s = openFromHome();
        assertEquals(View.GONE, s.findViewById(R.id.histo).getVisibility()); // no history yet
        EditText field = s.findViewById(R.id.search);
        LinearLayout area = s.findViewById(R.id.serach_all);
        field.setText("连衣");
        // Suggestions come back asynchronously; typing replaces the area's first child, the
        // history scroll view, with a ListView.
        Waits.until(() -> area.getChildAt(0) instanceof ListView);
        ListView list = (ListView) area.getChildAt(0);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        assertEquals(Arrays.asList("连衣裙", "碎花连衣裙", "方领连衣裙"), rows);

        s.findViewById(R.id.delete).performClick();
        assertEquals("", field.getText().toString());
        // Clearing the field puts the history scroll view back as the area's first child.
        assertSame(s.findViewById(R.id.scroll_history), area.getChildAt(0));

        field.setText("蓝牙");
        Waits.until(() -> area.getChildAt(0) instanceof ListView);
        ListView again = (ListView) area.getChildAt(0);
        // Builds and clicks the first suggestion row, which searches with the full suggestion
        // "蓝牙耳机", not the typed "蓝牙".
        again.getAdapter().getView(0, null, again).performClick();
        assertEquals("蓝牙耳机", started().getStringExtra("search"));
        assertEquals("蓝牙耳机,", history());
    }

    @Test
    public void buttonEnterAndTagSearchTrimmedKeywordsSavedFrontOnce() throws Exception {
        SearchActivity s = openFromHome();
        EditText field = s.findViewById(R.id.search);
        field.setText("  纯棉 ");
        s.findViewById(R.id.sou).performClick();
        Intent result = started();
        assertEquals(SearchResult.class.getName(), result.getComponent().getClassName());
        assertEquals("纯棉", result.getStringExtra("search"));
        // The launch comes from the application context, which Android only allows for an activity
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(s.isFinishing());

        SearchActivity again = openFromHome();
        ((EditText) again.findViewById(R.id.search)).setText("防晒");
        // Enter in the field runs the same search as the 搜索 button.
        again.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("防晒", started().getStringExtra("search"));
        assertEquals("防晒,纯棉,", history());

        SearchActivity third = openFromHome();
        LinearLayout hot = third.findViewById(R.id.hot);
        Waits.until(() -> hot.getChildCount() > 0);
        ((ViewGroup) hot.getChildAt(0)).getChildAt(1).performClick(); // the hot word 纯棉
        assertEquals("纯棉", started().getStringExtra("search"));
        // Searching 纯棉 again leaves "防晒,纯棉," as it was: a repeated keyword is neither duplicated
        // nor moved to the front.
        assertEquals("防晒,纯棉,", history());
    }

    @Test
    public void keywordOver100CharactersIsNotSearchedAndResultScreenToasts() throws Exception {
        SearchResult open = searchFromHome("纯棉");
        // The result screen's top bar reopens the search screen with the current keyword already
        // in the field.
        open.findViewById(R.id.top).performClick();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(open).getNextStartedActivity()).setup().get();
        EditText field = s.findViewById(R.id.search);
        assertEquals("纯棉", field.getText().toString());

        field.setText(String.join("", Collections.nCopies(101, "a")));
        s.findViewById(R.id.sou).performClick();
        // One idle pass of the main looper, so the toast the rejected search posted is shown.
        Waits.until(() -> true);
        assertNull(started());
        // The rejected keyword is not saved either.
        assertEquals("纯棉,", history());
        assertEquals("不能超过100个字符", ShadowToast.getTextOfLatestToast());

        field.setText(String.join("", Collections.nCopies(100, "a")));
        s.findViewById(R.id.sou).performClick();
        // Exactly 100 characters is accepted, so the limit is inclusive.
        assertEquals(100, started().getStringExtra("search").length());
    }
}
