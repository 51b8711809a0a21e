/*
 * Mutable data holder for one product listing, keeping prices and ids as strings.
 */
package com.lansavio.domain

data class Commodity(
    var title: String,  var sTitle: String,var goodsId: String,
    var imageUrl: String, var price: String, var quan: String,
    var aliUrl: String,var orgPrice: String,var tid: String
)
