package com.lansavio.adapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.lansavio.domain.Recommend
import com.lansavio.view.RecommendViewHolder

/**
 * Every view type gets a new RecommendView; the given activity is passed to each holder.
 */
public class RecommendAdapter(ctx: Context, activity: Activity) : com.jude.easyrecyclerview.a.e_2<Recommend>(
        ctx) {
    private var activity: Activity? = activity

    override fun c(parent: ViewGroup, viewType: Int): com.jude.easyrecyclerview.a.a_2<*> {
        // Throws if activity is null; the constructor always sets it.
        return RecommendViewHolder(RecommendView(j()), activity!!)
    }
}
