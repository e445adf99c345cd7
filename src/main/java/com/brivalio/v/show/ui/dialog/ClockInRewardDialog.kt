/*
 * A centred popup for a claimed clock-in reward: the amount string is shown as "+", then the
 * amount, then 元, so "0.5" reads "+0.5元", and the OK button dismisses it.
 */
package com.brivalio.v.show.ui.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.R
import com.lxj.xpopup.core.CenterPopupView

/** The reward of a clock-in just claimed: [gold] yuan; its button closes it. */
class ClockInRewardDialog(context: FragmentActivity, private val gold: String) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.dialog_clock_in_reward

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.tvGold).text = "+${gold}元"
        popupImplView.findViewById<TextView>(R.id.btnOk).setOnClickListener { dismiss() }
    }
}
