// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not linked: see BaseQuickAdapter): an item's span.
package com.chad.library.adapter.base.listener

import androidx.recyclerview.widget.GridLayoutManager

fun interface GridSpanSizeLookup {
    fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int
}
