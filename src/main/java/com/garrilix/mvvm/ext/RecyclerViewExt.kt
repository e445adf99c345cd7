/*
 * Sets up a RecyclerView in one chained call that returns the same view.
 */
package com.garrilix.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

/** Sets [layoutManager] and [bindAdapter]; with [isScroll] false the list does not scroll itself. */
fun RecyclerView.setupRecyclerView(
    layoutManager: RecyclerView.LayoutManager,
    bindAdapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): RecyclerView = apply {
    this.layoutManager = layoutManager
    adapter = bindAdapter
    // With isScroll false, nested scrolling is off, so a scrolling parent does the scrolling.
    isNestedScrollingEnabled = isScroll
}
