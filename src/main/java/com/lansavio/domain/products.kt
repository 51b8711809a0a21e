/*
 * Bundles a list of promotions with a total and an isOver flag.
 */
package com.lansavio.domain

import com.lansavio.data.Promotions

data class products(

    val beans: List<Promotions.Promotion>,
    val total: Int, val isOver: Boolean
)
