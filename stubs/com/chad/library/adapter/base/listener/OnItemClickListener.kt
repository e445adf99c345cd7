// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not linked: see BaseQuickAdapter): item clicks.
package com.chad.library.adapter.base.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface OnItemClickListener {
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
