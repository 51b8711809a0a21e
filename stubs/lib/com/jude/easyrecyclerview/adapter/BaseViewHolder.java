// Stands in for EasyRecyclerView's BaseViewHolder (com.jude:easyrecyclerview): a RecyclerView holder that is handed its item.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /**
     * Only a View constructor here; the library can also inflate from a layout id.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Binds one item of the adapter's list; RecyclerArrayAdapter calls it for each data row. */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
