/*
 * Holds the wallet page's views, found once by id. It groups the withdraw result views in
 * ResultLayout and routes the money detail, close and withdraw taps to a WithdrawClickHandler.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.WithdrawFragment

class FragmentWithdrawBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val recycler: RecyclerView = root.findViewById(R.id.recycler)
    val levelDiffTv: TextView = root.findViewById(R.id.levelDiffTv)
    val levelDiffBgIv: View = root.findViewById(R.id.levelDiffBgIv)
    val tvUserMoney: TextView = root.findViewById(R.id.tvUserMoney)
    val tvActTips: TextView = root.findViewById(R.id.tvActTips)
    val ivAnim: View = root.findViewById(R.id.ivAnim)
    val resultLayout = ResultLayout(root)

    /** The wallet's clicks: money detail, close, withdraw. */
    var clickHandler: WithdrawFragment.WithdrawClickHandler? = null
        set(value) {
            field = value
            // The three clickable views are looked up again on every assignment rather than kept
            // as fields; the close icon calls reloadData.
            root.findViewById<View>(R.id.tvMoneyDetail).setOnClickListener { value?.openMoneyDetail() }
            root.findViewById<View>(R.id.ivClose).setOnClickListener { value?.reloadData() }
            root.findViewById<View>(R.id.btnWithdraw).setOnClickListener { value?.onWithdrawClick() }
        }

    /** The withdraw result shown over the wallet. */
    class ResultLayout(root: View) {
        /**
         * ResultLayout searches the same root as the page, so its ids sit in the page's own
         * layout; it has no behaviour of its own.
         */
        val llResult: View = root.findViewById(R.id.llResult)
        val tvMoneyNum: TextView = root.findViewById(R.id.tvMoneyNum)
        val tvExpNum: TextView = root.findViewById(R.id.tvExpNum)
        val ivLightning: View = root.findViewById(R.id.ivLightning)
    }
}
