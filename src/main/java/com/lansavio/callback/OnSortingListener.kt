/*
 * Callback through which a listener is handed the newly chosen Sorting each time it changes.
 */
package com.lansavio.callback

import com.lansavio.domain.Sorting

interface OnSortingListener {
    fun onSortingChanged(sorting: Sorting)
}
