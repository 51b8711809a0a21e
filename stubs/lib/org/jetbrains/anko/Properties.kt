// Stand-in for Anko's view property extensions (org.jetbrains.anko, Sdk25Properties and CustomViewProperties): backgroundColor, textColor, paddings and the other setters the app assigns.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

private const val SET_ONLY = "This property can only be set"

var View.backgroundColor: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setBackgroundColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var ImageView.imageResource: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setImageResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(value) = setHintTextColor(value)

var TextView.lines: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setLines(value)

var TextView.singleLine: Boolean
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setSingleLine(value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var View.horizontalPadding: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.padding: Int
    @Deprecated(SET_ONLY, level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException(SET_ONLY)
    set(value) = setPadding(value, value, value, value)
