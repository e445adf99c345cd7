/*
 * A centered popup that names the account in its tip and on its button; any type but 1 reads as
 * Alipay. Both buttons dismiss the popup before calling back. By default the close reports 0
 * through callback. A caller that passes only callback can therefore tell binding from cancelling
 * by the value it gets.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.common.withdraw.R
import com.lxj.xpopup.core.CenterPopupView

/** Asks to bind the payout account of [type] (1 WeChat, 2 Alipay): its button answers [type], the close [onCancel]. */
@SuppressLint("ViewConstructor", "SetTextI18n")
class PayBindDialog(
    context: Context,
    private val type: Int,
    private val callback: (Int) -> Unit,
    private val onCancel: () -> Unit = { callback(0) }
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_pay_bind

    override fun onCreate() {
        super.onCreate()
        val account = if (type == 1) "微信" else "支付宝"
        findViewById<TextView>(R.id.tvBindTips).text = "提现到${account}，请先绑定${account}账号"
        findViewById<TextView>(R.id.btnBind).apply {
            text = "绑定$account"
            setOnClickListener {
                dismiss()
                callback(type)
            }
        }
        findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
            onCancel()
        }
    }
}
