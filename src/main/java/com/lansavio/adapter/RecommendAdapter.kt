/*
 * Adapter for Recommend items whose view holders each wrap a freshly built RecommendView, passed
 * along with the activity.
 */
package com.lansavio.adapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.lansavio.domain.Recommend
import com.lansavio.view.RecommendViewHolder

public class RecommendAdapter(ctx: Context, activity: Activity) : com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<Recommend>(
        ctx) {
    private var activity: Activity? = activity

    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): com.jude.easyrecyclerview.adapter.BaseViewHolder<*> {
        // activity!! holds because it comes from a non-null constructor argument.
        return RecommendViewHolder(RecommendView(getContext()), activity!!)
    }
}
