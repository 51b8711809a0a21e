/*
 * Mutable holder of one cell's container, image, title and price views, each null until assigned.
 */
package com.lansavio.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

data class ItemHolder(
        var container: LinearLayout? = null,
        var imageView: ImageView? = null,
        var title: TextView? = null,
        var price: TextView? = null
)
