/*
 * Tracks which sort mode is active as three flags and tells registered listeners whenever update
 * switches the mode.
 */
package com.lansavio.domain

import com.lansavio.view.SortBar

class Sorting(var normal: Boolean = true, var salesDesc: Boolean = false, var priceAsc: Boolean = false) {

    /**
     * This class only ever adds to the list, so each added listener is called on every later
     * update, and a listener added twice is called twice.
     */
    val listeners: MutableList<ChangeListener> = mutableListOf()

    fun addListener(listener: ChangeListener): Unit {
        listeners.add(listener)
    }

    fun clearAll() {
        this.normal = false
        this.salesDesc = false
        this.priceAsc = false
    }

    override fun toString(): String {
        return "normal is:" + this.normal + " sales is: " + this.salesDesc + " price is: " + this.priceAsc + " "
    }

    /**
     * The flags are cleared before one is set, so only the flag for the given type stays true; for
     * example, sales leaves salesDesc alone true. Listeners are then called in the order they were
     * added.
     */
    fun update(titleType: SortBar.SortType) {
        clearAll()
        when (titleType) {
            SortBar.SortType.normal -> this.normal = true
            SortBar.SortType.sales -> this.salesDesc = true
            SortBar.SortType.price -> this.priceAsc = true
        }

        listeners.forEach {
            it.dataChanged()
        }
    }


    interface ChangeListener {

        fun dataChanged()
    }

}
