// Stand-in for Anko's support-v4 Fragment helpers (org.jetbrains.anko.support.v4): Fragment.dip and Fragment.startActivity<T>(extras).
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import org.jetbrains.anko.dip

fun Fragment.dip(value: Int): Int = requireContext().dip(value)

/** Starts activity [T] from this fragment, with each pair put into the intent as an extra. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, String>) {
    val intent = Intent(requireActivity(), T::class.java)
    // Values are strings only; Anko's startActivity takes any extra value.
    params.forEach { intent.putExtra(it.first, it.second) }
    startActivity(intent)
}
