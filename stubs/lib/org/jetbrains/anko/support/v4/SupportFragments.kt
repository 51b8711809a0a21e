// Stand-in for Anko's support-v4 Fragment helpers (org.jetbrains.anko.support.v4): Fragment.dip and Fragment.startActivity<T>(extras).
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import org.jetbrains.anko.dip
import java.io.Serializable

fun Fragment.dip(value: Int): Int = requireContext().dip(value)

/** Starts activity [T] from this fragment, with each pair put into the intent as an extra. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(requireActivity(), T::class.java, params))
}

@PublishedApi
internal fun intentWithExtras(ctx: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, target)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has a type an Intent cannot carry: ${value.javaClass.name}")
        }
    }
    return intent
}
