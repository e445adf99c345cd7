/*
 * A centred popup showing the exp won in the lottery. Its confirm button dismisses it and then
 * runs onClose; onClose runs only from that button, not when the popup is closed some other way.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.brivalio.v.show.R
import com.lxj.xpopup.core.CenterPopupView

/** The lottery's exp prize: [resultExp]; its button closes it and then [onClose]. */
@SuppressLint("ViewConstructor")
class NineLotteryExpDialog(activity: Activity, private val resultExp: String, private val onClose: () -> Unit) :
    CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_nine_lottery_exp

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvExp).text = resultExp
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            dismiss()
            onClose()
        }
    }
}
