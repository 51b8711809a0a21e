/*
 * Mutable data holder pairing a category key with an icon path and title.
 */
package com.lansavio.domain

data class CategoryIcon(
    var key: String, var path: String, var title: String
)
