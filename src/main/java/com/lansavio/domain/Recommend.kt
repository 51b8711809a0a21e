/*
 * Holds one recommendation entry: text fields default to empty strings, and the commodity list may
 * be null.
 */
package com.lansavio.domain

data class Recommend(
    var brandAreaId: String = "",
    var itemText: String = "",
    var name: String = "",
    var imageURL: String = "",
    var subtitle: String = "",
    var type: String = "",
    var commodityList: List<Commodity>?
)
