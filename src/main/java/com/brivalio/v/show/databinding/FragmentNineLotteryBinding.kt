/*
 * Holds the nine-grid lottery page's views: the root and close views, the GridView of prizes that
 * LotteryAdapter fills, the start image with its tip, and the countdown text. All are found once
 * by id, with no wiring here.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class FragmentNineLotteryBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val rootLayout: View = root.findViewById(R.id.rootLayout)
    val closeIv: View = root.findViewById(R.id.closeIv)
    val lotteryGridView: GridView = root.findViewById(R.id.lotteryGridView)
    val startIv: ImageView = root.findViewById(R.id.startIv)
    val startTipView: View = root.findViewById(R.id.startTipView)
    val countDownTv: TextView = root.findViewById(R.id.countDownTv)
}
