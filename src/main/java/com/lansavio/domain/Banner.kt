/*
 * Mutable data holder for one banner; type stores a BannerType value.
 */
package com.lansavio.domain

data class Banner(
    var title: String, var pic: String, var type: Int, var tid: String, var url: String
)
