/*
 * Holds the drama header's search view, history block, more link and history list, found once by
 * id; FragmentCsjdramaVideoBinding builds it on its included header view.
 */
package com.brivalio.v.show.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.view.DramaHistoryRecycerView

class LayoutDramaHeaderBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val searchView: View = root.findViewById(R.id.searchView)
    val historyLayout: View = root.findViewById(R.id.historyLayout)
    val tvMore: View = root.findViewById(R.id.tvMore)
    val dramaHistoryView: DramaHistoryRecycerView = root.findViewById(R.id.dramaHistoryView)
}
