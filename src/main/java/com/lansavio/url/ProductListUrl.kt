/*
 * Builds the product-list URL on the main host from a page number, filter flags, a sort order and
 * an optional search keyword.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ProductListUrl(
        private var page: Int,
        private var normal: String,
        private var dpyhq: Boolean,
        private var keyword: String,
        private var order: SortOrder,
        private var paged: Boolean
) {

    @Throws(UnsupportedEncodingException::class)
    fun toUrl(): String {
        var url = FuliConfig.instance.host
        // The page goes into the path. When paged is true, it is also sent as pageNum shifted by
        // one, so page 0 gives /taokeouts/0 with pageNum=1.
        url += "/taokeouts" + "/" + page
        url += "?ali=1&normal=" + normal + "&dpyhq=" + dpyhq
        // NORMAL adds no order parameter. Any other order sends its number, so PRICEASC adds
        // &order=3.
        if (order !== SortOrder.NORMAL) {
            url += "&order=" + order.type
        }
        if (paged) {
            url += "&pageNum=" + (page + 1)
        }
        // Keywords that are blank, including whitespace-only ones, are left out. Any other keyword
        // is URL-encoded as UTF-8.
        if (keyword.isNotBlank()) {
            url += "&k=" + URLEncoder.encode(keyword, "utf-8")
        }
        return url
    }
}
