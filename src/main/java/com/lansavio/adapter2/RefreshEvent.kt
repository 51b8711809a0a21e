/*
 * Bus events that make the goods list append goods or refresh banners.
 */
package com.lansavio.adapter2

enum class RefreshEvent {
    RefreshGoods,
    RefreshImages
}
