package com.lansavio.url

import com.lansavio.domain.Banner
import com.lansavio.domain.CategoryIcon
import com.lansavio.domain.Commodity
import com.lansavio.domain.Recommend

interface ApiService {

    @e.b.f(a = "/banner_list.json")
    fun getBannerList(): e.b_2<List<Banner>>

    @e.b.f(a = "/hot_items.json")
    fun getHotItems(): e.b_2<List<Commodity>>

    @e.b.f(a = "/category.json")
    fun getCategoryIcons(): e.b_2<List<CategoryIcon>>

    @e.b.f(a = "/youzi/youzi2.json")
    fun getRecommendList(): e.b_2<List<Recommend>>
}
