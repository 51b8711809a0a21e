/*
 * Builds the coupon address on quanHost for one item and activity, appending both ids unencoded as
 * query parameters.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig

class CouponUrl(private val itemId: String, private val activityId: String) {

    fun toUrl(): String {
        var url = FuliConfig.instance.quanHost
        url += "/acoupon"
        url += "?activityId=" + activityId + "&itemId=" + itemId
        return url
    }
}
