/*
 * The red paper withdraw page on the shared layout: it sets its title, routes the clicks, and adds
 * the reward tip's click and visibility on top of the base bindings.
 */
package com.brivalio.v.show.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.RedPaperFragment
import com.brivalio.v.show.viewmodel.RedPaperViewModel

class FragmentRedPaperBinding(component: DataBindingComponent?, root: View) : WithdrawPageBinding(component, root) {
    init {
        tvTitle.setText(R.string.red_paper_balance)
    }

    var click: RedPaperFragment.WithdrawClickHandler? = null
        set(value) {
            field = value
            // A null handler returns before rewiring, so the previous listeners stay in place.
            value ?: return
            onClicks(value::selectWechat, value::selectAlipay, value::onWithdrawClick)
            tvRewardTip.setOnClickListener { value.onRewardTipClick() }
        }

    /** The random withdraw's tip shows while it is offered and not unlocked today. */
    override fun bindModel(owner: LifecycleOwner, vm: RedPaperViewModel) {
        // Both sources share this lambda, which ignores its argument and rereads both values, so a
        // change to either recomputes the tip. A null value counts as switched off or not
        // unlocked.
        val update = { _: Boolean? ->
            val offered = vm.sjtxSwitch.value == true && vm.sjtxTodayLive().value != true
            tvRewardTip.visibility = if (offered) View.VISIBLE else View.GONE
        }
        vm.sjtxSwitch.observe(owner, update)
        vm.sjtxTodayLive().observe(owner, update)
    }
}
