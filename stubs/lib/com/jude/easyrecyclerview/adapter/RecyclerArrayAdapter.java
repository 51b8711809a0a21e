// Stands in for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview): a list adapter with header views and a load-more / no-more footer.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** A header row: its view is made once by onCreateView and refreshed by onBindView. */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_MORE = -1;
    private static final int TYPE_NO_MORE = -2;
    private static final int TYPE_HEADER_BASE = -100;

    private static final int MORE_IDLE = 0;
    private static final int MORE_LOADING = 1;
    private static final int MORE_NONE = 2;

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int moreLayout;
    private OnLoadMoreListener onLoadMoreListener;
    private int noMoreLayout;
    private int moreState = MORE_IDLE;
    private boolean loaded;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    /** Makes the holder of a data row; headers and footers are made by the adapter itself. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return objects.size();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public void addAll(Collection<? extends T> collection) {
        if (moreState == MORE_LOADING) {
            moreState = MORE_IDLE;
        }
        loaded = true;
        boolean hadFooter = hasFooter();
        int start = headers.size() + objects.size();
        if (collection != null) {
            objects.addAll(collection);
        }
        // told even of an empty answer, so the list view leaves its progress view
        notifyItemRangeInserted(start, headers.size() + objects.size() - start);
        if (!hadFooter && hasFooter()) {
            notifyItemInserted(headers.size() + objects.size());
        }
    }

    /** Whether an answer, even an empty one, came since the list was made or last emptied. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Empties the list; paging starts over, so a "no more" footer turns back into "more". */
    public void clear() {
        objects.clear();
        loaded = false;
        moreState = MORE_IDLE;
        notifyDataSetChanged();
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    /** Shows the layout as a footer after the data; when it comes into view, the listener is asked for the next page. */
    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        boolean hadFooter = hasFooter();
        int oldType = footerType();
        moreLayout = layoutRes;
        onLoadMoreListener = listener;
        footerChanged(hadFooter, oldType);
    }

    /** The footer shown once showNoMore says the last page is in. */
    public void setNoMore(int layoutRes) {
        boolean hadFooter = hasFooter();
        int oldType = footerType();
        noMoreLayout = layoutRes;
        footerChanged(hadFooter, oldType);
    }

    /** The last page is in: the "more" footer gives way to the "no more" one and asks for no further page. */
    public void showNoMore() {
        boolean hadFooter = hasFooter();
        int oldType = footerType();
        moreState = MORE_NONE;
        footerChanged(hadFooter, oldType);
    }

    /** Ends the page request under way, so the "more" footer may ask again the next time it comes into view. */
    public void stopLoading() {
        if (moreState == MORE_LOADING) {
            moreState = MORE_IDLE;
        }
    }

    /** For a GridLayoutManager of maxSpan columns: headers and the footer take a whole row, data rows one cell. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int maxSpan) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean dataRow = position >= headers.size() && position < headers.size() + objects.size();
                return dataRow ? 1 : maxSpan;
            }
        };
    }

    @Override
    public int getItemCount() {
        return headers.size() + objects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE - position;
        }
        if (position < headers.size() + objects.size()) {
            // Every data row is type 0 here; the library asks an overridable
            // getViewType(position), so one adapter can hold several row types.
            return 0;
        }
        return footerType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE || viewType == TYPE_NO_MORE) {
            int layout = viewType == TYPE_MORE ? moreLayout : noMoreLayout;
            return new BaseViewHolder<Object>(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
        if (viewType <= TYPE_HEADER_BASE) {
            return new BaseViewHolder<Object>(headers.get(TYPE_HEADER_BASE - viewType).onCreateView(parent));
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
        } else if (position < headers.size() + objects.size()) {
            holder.setData(objects.get(position - headers.size()));
        } else if (footerType() == TYPE_MORE && moreState == MORE_IDLE && onLoadMoreListener != null) {
            moreState = MORE_LOADING;
            final OnLoadMoreListener listener = onLoadMoreListener;
            // asked after this layout pass, so the listener may change the list at once
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMore();
                }
            });
        }
    }

    private int footerType() {
        return moreState == MORE_NONE ? TYPE_NO_MORE : TYPE_MORE;
    }

    private boolean hasFooter() {
        // "more" asks for the next page, so it waits for data; "no more" also ends an empty list
        if (objects.isEmpty() && footerType() == TYPE_MORE) {
            return false;
        }
        return footerType() == TYPE_MORE ? moreLayout != 0 : noMoreLayout != 0;
    }

    private void footerChanged(boolean hadFooter, int oldType) {
        int position = headers.size() + objects.size();
        boolean hasFooter = hasFooter();
        if (hadFooter && hasFooter) {
            if (oldType != footerType()) {
                notifyItemChanged(position);
            }
        } else if (hadFooter) {
            notifyItemRemoved(position);
        } else if (hasFooter) {
            notifyItemInserted(position);
        }
    }
}
