// Stands in for EasyRecyclerView (com.jude:easyrecyclerview): a RecyclerView in a frame that shows a progress view until its adapter has an answer, or an empty view.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Switches between a list, a progress spinner and an empty view, and keeps the spinner up until
 * the adapter reports loaded data.
 */
public class EasyRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final View progressView;
    private final View emptyView;
    private RecyclerView.Adapter<?> adapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showByData();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showByData();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showByData();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        // The attributes go only to the frame, unlike the library, which reads its empty and
        // progress layouts from them.
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The empty view is a blank frame with no layout set for it.
        emptyView = new FrameLayout(context);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** Sets the adapter and shows the progress view until an answer comes to the adapter. */
    public void setAdapterWithProgress(RecyclerView.Adapter<?> newAdapter) {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recyclerView.setAdapter(newAdapter);
        showByData();
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    private void showByData() {
        boolean loaded;
        if (adapter instanceof RecyclerArrayAdapter) {
            loaded = ((RecyclerArrayAdapter<?>) adapter).isLoaded();
        } else {
            loaded = adapter != null && adapter.getItemCount() > 0;
        }
        show(loaded ? recyclerView : progressView);
    }

    private void show(View shown) {
        recyclerView.setVisibility(shown == recyclerView ? VISIBLE : GONE);
        progressView.setVisibility(shown == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
    }
}
