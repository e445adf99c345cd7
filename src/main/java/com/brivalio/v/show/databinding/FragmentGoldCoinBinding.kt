/*
 * The gold coin withdraw page on the shared withdraw layout. It titles itself as the gold coin
 * balance and sends WeChat, Alipay and withdraw taps to the CloseClickBodyClosure.
 */
package com.brivalio.v.show.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.GoldCoinFragment

class FragmentGoldCoinBinding(component: DataBindingComponent?, root: View) : WithdrawPageBinding(component, root) {
    init {
        tvTitle.setText(R.string.gold_coin_balance)
    }

    var click: GoldCoinFragment.CloseClickBodyClosure? = null
        set(value) {
            field = value
            value?.let { onClicks(it::selectWechat, it::selectAlipay, it::onWithdrawClick) }
        }
}
