/*
 * Retrofit endpoint declarations. Each method maps a GET of a fixed JSON path to a Call that
 * deserializes the response into a list of one domain type. Because the paths begin with a slash,
 * they resolve against the root of the base URL's host.
 */
package com.lansavio.url

import com.lansavio.domain.Banner
import com.lansavio.domain.CategoryIcon
import com.lansavio.domain.Commodity
import com.lansavio.domain.Recommend
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {

    @GET("/banner_list.json")
    fun getBannerList(): Call<List<Banner>>

    @GET("/hot_items.json")
    fun getHotItems(): Call<List<Commodity>>

    @GET("/category.json")
    fun getCategoryIcons(): Call<List<CategoryIcon>>

    @GET("/youzi/youzi2.json")
    fun getRecommendList(): Call<List<Recommend>>
}
