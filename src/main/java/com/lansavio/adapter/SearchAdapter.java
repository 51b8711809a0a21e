/*
 * Wraps a list of suggestion strings as a ListView adapter whose rows are plain TextViews made in
 * code. Every row, new or recycled, gets padding from AppMain.dpToPx, a fixed grey text colour and
 * a click listener that passes its text and this activity to AppMain.search.
 */
package com.lansavio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavio.AppMain;

import java.util.List;

/**
 * Suggestion rows of SearchActivity; tapping a row searches for it, as a tag does.
 */
public class SearchAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> suggestions;

    public SearchAdapter(Activity activity, List<String> suggestions, String typed) {
        this.activity = activity;
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they stay stable only while the list does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppMain app = AppMain.Companion.getOrCreateInstance();
        // A recycled row is cast back to TextView, which holds because every row this adapter
        // returns is one; padding, colour, text and listener are all set again below, so nothing
        // of the old suggestion is left.
        TextView row = convertView == null ? new TextView(activity) : (TextView) convertView;
        final String suggestion = suggestions.get(position);
        // Ten dp converted to pixels, used the same on all four sides.
        int padding = app.dpToPx(10);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.parseColor("#4b4b4b"));
        row.setText(suggestion);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.search(suggestion, activity);
            }
        });
        return row;
    }
}
