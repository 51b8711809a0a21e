/*
 * Sort choices for product lists, where type is the number ProductListUrl sends as order.
 */
package com.lansavio.url

enum class SortOrder private constructor(val type: Int) {
    NORMAL(0),
    VALUEDESC(1),
    PRICEDESC(2),
    PRICEASC(3),
    SALESDESC(4)
}
