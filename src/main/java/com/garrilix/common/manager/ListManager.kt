/*
 * Keeps only a weak reference to the last list shown, so it doesn't hold a closed screen in
 * memory, and current returns null once that list is gone.
 */
package com.garrilix.common.manager

import java.lang.ref.WeakReference

/** The account list on screen (e.g. the drama tab's withdraw level); what changes the account refreshes it. */
object ListManager {
    interface Refreshable {
        fun refresh()
    }

    private var current = WeakReference<Refreshable>(null)

    /** [list] is now on screen. */
    @JvmStatic
    fun show(list: Refreshable) {
        current = WeakReference(list)
    }

    @JvmStatic
    fun current(): Refreshable? = current.get()

    /**
     * Refreshes the list passed in, not the current one, and skips a null list.
     */
    @JvmStatic
    fun refresh(list: Refreshable?) = list?.refresh()
}
