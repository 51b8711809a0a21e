/*
 * Search screen. Each text change sends the trimmed input to a suggest endpoint on the app
 * executor and shows the parsed names in a list. Empty input shows the saved-history scroll view
 * instead. Hot keywords are fetched in the background and history is read from preferences; each
 * then posts a Message on the event bus, and onEvent, on the main thread, lays the words out as
 * wrapping rows of clickable tags. The search button, the Enter key or a tag hands the text to the
 * app's search method.
 */
package com.lansavio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansavio.AppMain;
import com.lansavio.adapter.SearchAdapter;
import com.lansavio.net.HttpUtil;
import com.lansavio.util.EventBusUtil;
import com.lansavio.util.JsonParser;
import com.lansavio.util.LogUtil;
import com.lansavio.util.Message;
import com.lansavio.util.PrefsUtil;
import com.lansavio.util.ToastUtil;
import com.lansavio.util.ViewFactory;
import com.yiauv.fuli.apps.android.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends AppCompatActivity implements OnClickListener{

	// Event codes handled in onEvent
	private static final int HOTWORD_LOADED = 11;

	private static final int HISTORY_LOADED = 12;

	/**
	 * Handled in onEvent by showing the empty-input toast.
	 */
	private static final int K_NULL = 22;

	private AppMain app;

	LinearLayout topLayout;

	LinearLayout hotLayout;

	LinearLayout historyLayout;

	ScrollView historyScroll;

	EditText searchInput;

	TextView searchButton;

	TextView clearButton;

	ImageView deleteButton;

	ImageView backButton;

	LinearLayout resultLayout;

	LinearLayout historyContainer;

	/**
	 * Rebuilt from preferences on every loadHistory call and read on the main thread in onEvent.
	 */
	private List<String> historyList;

	/**
	 * Written on an executor thread, then read by onEvent after the HOTWORD_LOADED post.
	 */
	private List<String> hotWords;

	/**
	 * 10 dp in pixels, set in onCreate; the base unit for tag padding, margins and row width sums.
	 */
	private int padding;

	/**
	 * Attached from the focus listener in onCreate and fired on every edit of searchInput.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null && s.length() > 0) {
				deleteButton.setVisibility(View.VISIBLE);
				try {
					// The trimmed text is URL-encoded as UTF-8 and appended to the suggest URL;
					// any failure here is caught and printed below.
					final String url = AppMain.Companion.getSuggestUrl()
							+ URLEncoder.encode(s.toString().trim(), "utf8");
					app.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							// Runs off the main thread. An empty response changes nothing, so the
							// view already shown stays.
							String response = HttpUtil.fetch(url);
							JSONArray array = null;
							if (!TextUtils.isEmpty(response)) {
								array = JsonParser.getResultArray(response);
								final List<String> list = new ArrayList<String>();
								if (array != null && array.length() > 0) {
									// Each element is itself a JSON array string whose first item
									// is the name, e.g. an element holding a two-item array yields
									// its first string. An element that fails to parse is skipped,
									// and only that row is lost.
									for (int i = 0; i < array.length(); i++) {
										String suggestion;
										try {
											suggestion = array.getString(i);
											JSONArray result = new JSONArray(
													suggestion);
											String name = result.getString(0);
											list.add(name);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// The UI is touched only when at least one name was parsed.
									if (list.size() > 0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Input cleared meanwhile: the history stays.
												if (searchInput.length() == 0) return;
												// Replaces whatever the result area holds, whether
												// history or an older list, with a new ListView. The
												// adapter also receives the trimmed query.
												resultLayout.removeAllViews();
												ListView listView = ViewFactory
														.createListView(SearchActivity.this);
												SearchAdapter searchAdapter = new SearchAdapter(
														SearchActivity.this,
														list, s.toString()
																.trim());
												listView.setAdapter(searchAdapter);
												resultLayout.addView(listView);
											}
										});
									}
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Empty input puts the history scroll view back in place of any suggestion list.
				deleteButton.setVisibility(View.INVISIBLE);
				resultLayout.removeAllViews();
				resultLayout.addView(historyScroll);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Builds one rounded grey chip that searches for its own text when tapped. Horizontal padding
	 * is padding on each side and the left margin is half of it; fillTags counts exactly these
	 * three parts per tag.
	 */
	private TextView createTag(final String text) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = padding / 2;
		textView.setText(text);
		textView.setPadding(padding, app.dpToPx(2), padding, app.dpToPx(2));
		textView.setLayoutParams(layoutParams);
		textView.setBackground(ViewFactory.createRoundRectDrawable(padding / 2, Color.parseColor("#f2f2f2")));
		textView.setTextColor(Color.parseColor("#4b4b4b"));
		textView.setTextSize(13);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				app.search(text, SearchActivity.this);
			}
		});
		return textView;
	}

	/**
	 * Wraps words into horizontal rows by screen width after clearing old rows, so repeated calls
	 * don't duplicate tags. Each tag costs its text width plus 2.5 × padding, and a row starts at
	 * 2.5 × padding. Example: padding 30, screen 1080, every text 100 px gives f = 175; a row
	 * starts at 75 and holds five tags (950), because a sixth would reach 1125.
	 */
	private void fillTags(LinearLayout container, List<String> words) {
		container.removeAllViews();
		int currentWidth = padding * 2 + padding / 2;
		LinearLayout linearLayout = new LinearLayout(app.getAppContext());
		linearLayout.setPadding(0, 0, 0, padding);
		for (int i = 0; i < words.size(); i++) {
			TextView textView = createTag(words.get(i));
			float fl = textView.getPaint().measureText(words.get(i));
			int f = (int) Math.ceil(fl) + padding * 2 + padding / 2;
			if (currentWidth + f > app.getStorage().screenWidth) {
				container.addView(linearLayout);
				linearLayout = new LinearLayout(app.getAppContext());
				linearLayout.setPadding(0, 0, 0, padding);
				currentWidth = padding * 2 + padding / 2;
			}
			currentWidth += f;
			linearLayout.addView(textView);
		}
		// The last row, partly filled, is added after the loop.
		container.addView(linearLayout);
	}

	/**
	 * Fetches and parses the "data" array off the main thread; posting the message moves the tag
	 * layout to onEvent on the main thread.
	 */
	private void loadHotWords() {
		app.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				hotWords = JsonParser.parseStringArray("data",
						HttpUtil.fetch(app.getHotKeywordUrl()));
				EventBusUtil.post(new Message(HOTWORD_LOADED));
			}
		});

	}

	/**
	 * History is stored as one comma-separated string, e.g. "a,b" gives [a, b]. It is read on the
	 * calling thread, and the post has onEvent redraw the section.
	 */
	private void loadHistory() {
		String history = PrefsUtil.getHistory(app.getAppContext(), "history");
		historyList = new ArrayList<String>();
		if (!TextUtils.isEmpty(history)) {
			String[] split = history.split(",");
			for (int i = 0; i < split.length; i++) {
				historyList.add(split[i]);
			}
		}
		EventBusUtil.post(new Message(HISTORY_LOADED));
	}

	/**
	 * Must run before any view field is used; onCreate calls it right after setContentView.
	 */
	public void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.top);
		historyLayout = (LinearLayout) findViewById(R.id.his);
		hotLayout = (LinearLayout) findViewById(R.id.hot);
		resultLayout = (LinearLayout) findViewById(R.id.serach_all);
		historyContainer = (LinearLayout) findViewById(R.id.histo);
		searchInput = (EditText) findViewById(R.id.search);
		searchButton = (TextView) findViewById(R.id.sou);
		clearButton = (TextView) findViewById(R.id.qingkong);
		deleteButton = (ImageView) findViewById(R.id.delete);
		backButton = (ImageView) findViewById(R.id.back);
		historyScroll = (ScrollView) findViewById(R.id.scroll_history);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		// Clearing the text fires the watcher's empty branch, which restores history; the call
		// below then toggles the soft keyboard.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.getText().clear();
				deleteButton.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Unlike the Enter key in onCreate, the search button also closes this screen after
		// starting the search.
		case R.id.sou:
			final String str = searchInput.getText().toString();
			app.search(str, SearchActivity.this);
			finish();
			break;
		// Clears stored history and its tag rows. historyContainer keeps its visibility until the
		// next HISTORY_LOADED event.
		case R.id.qingkong:
			PrefsUtil.clearHistory(app.getAppContext());
			historyLayout.removeAllViews();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initViews();
		app = AppMain.Companion.getOrCreateInstance();
		padding = app.dpToPx(10);

		topLayout.setBackground(ViewFactory.createRoundRectDrawable(padding / 2,
				Color.parseColor("#f2f2f2")));

		// Registered before loadHistory posts, so the HISTORY_LOADED delivery, made on the main
		// thread, reaches onEvent.
		EventBusUtil.register(this);
		searchInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled = false;

				// Enter is consumed after starting a search; all other keys fall through to the
				// EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					final String str = searchInput.getText().toString();
					app.search(str, SearchActivity.this);
					isHandled = true;
				}
				return isHandled;
			}
		});
		loadHistory();
		loadHotWords();
		// Text changes are only watched once this listener has run for a focus change.
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchInput.addTextChangedListener(textWatcher);
			}
		});
		searchInput.requestFocus();
		Intent intent = getIntent();
		// An optional "search" extra prefills the input, and the cursor is then moved to the end
		// of that text.
		String key = intent.getStringExtra("search");
		if (!TextUtils.isEmpty(key)) {
			searchInput.setText(key);
			String text = searchInput.getText().toString();

			if (!TextUtils.isEmpty(text)) {
				try {
					searchInput.setSelection(text.length());
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBusUtil.unregister(this);
	}

	/**
	 * MAIN thread mode lets posts from the executor update views safely here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Message message) {
		switch (message.getWhat()) {
		case HOTWORD_LOADED:
			fillTags(hotLayout, hotWords);
			break;
		case HISTORY_LOADED:
			LogUtil.log("hisList"+ historyList);
			// The whole history section is hidden when the list is empty.
			if (historyList.size() > 0) {
				historyContainer.setVisibility(View.VISIBLE);
				fillTags(historyLayout, historyList);
			} else {
				historyContainer.setVisibility(View.GONE);
			}
			break;
		case K_NULL:
			ToastUtil.show(app.getAppContext(), "亲，输入不能为空");
			break;
		default:
			break;
		}
	}

	/**
	 * On first start this runs right after the call in onCreate. fillTags clears rows first, so
	 * the second pass redraws rather than duplicates.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadHistory();
	}
}
