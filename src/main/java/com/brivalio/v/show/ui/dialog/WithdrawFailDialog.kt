/*
 * A centred popup explaining why a withdraw can't be made. The reason code picks the title, and
 * any value other than 0 or 1 shows the level title; the amount and the shortfall are shown as
 * given. The close button only dismisses. The action button dismisses first and then runs
 * onAction, and both buttons go through the aspect click listeners.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * A withdraw of [money] the user can't make yet: [reason] 0 balance, 1 exp, 2 level short by [diff]. Its first
 * button closes it, the second runs [onAction] (earn what is missing).
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class WithdrawFailDialog(
    ctx: FragmentActivity,
    private val reason: Int,
    private val money: String,
    private val diff: String,
    private val onAction: () -> Unit
) : CenterPopupView(ctx) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_fail

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle).text = when (reason) {
            0 -> "余额不足"
            1 -> "经验值不足"
            else -> "等级不足"
        }
        // A money value of "10" reads "提现10元".
        findViewById<TextView>(R.id.tvMoney).text = "提现${money}元"
        findViewById<TextView>(R.id.tvDiff).text = diff
        findViewById<TextView>(R.id.btnClose).setOnClickListener(WithdrawFailDialogClickListener1 { dismiss() })
        findViewById<TextView>(R.id.btnAction).setOnClickListener(WithdrawFailDialogClickListener2 {
            dismiss()
            onAction()
        })
    }
}
