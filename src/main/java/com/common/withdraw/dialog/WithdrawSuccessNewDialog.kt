/*
 * Shows a full-screen success popup for a completed payout, with the amount, a payout-type icon,
 * an HTML tip line and detail text. Two buttons close it and report a choice through callback.
 * getMaxWidth and beforeShow stretch the content to the screen before it appears, and onCreate
 * dims the window behind it, binds the layout and fills it from the constructor values.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.Log
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog(
    context: Context,
    private var money: Float,
    private var detail: String,
    private var subtitle: String,
    private var payType: Int,
    private var callback: (Int) -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_success_new
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(AppConfig.appContext)
    }

    override fun beforeShow() {
        super.beforeShow()
        val layoutParams = popupContentView.layoutParams
        // The content is made taller than the reported screen height; on a 2000 px high screen it
        // becomes 2100 px.
        layoutParams.height = ScreenUtils.getScreenHeight(AppConfig.appContext)+100
        popupContentView.layoutParams = layoutParams
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Dim the background behind the popup
        dialog?.run {
            val lp = window?.attributes
            // The !! throws if the dialog window has no attributes; 0.7 dims the background behind
            // the popup to 70%.
            lp!!.dimAmount = 0.7f
            dialog?.window?.attributes = lp
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        val binding = DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(popupImplView)
        binding?.apply {
            Log.e("devlog","moneyTv:${moneyTv}")
            // Float formatting turns money 1.5f into "+1.5".
            moneyTv.text = "+$money"
            // payType 2 selects the zfb icon; any other value falls back to the wx icon.
            payTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payType == 2) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx,
                0,
                0,
                0
            )
            // subtitle is placed after a <br> tag and is parsed as HTML along with the fixed
            // prefix.
            tips.setText(Html.fromHtml("收到一个新的提现任务" + "<br>" + subtitle))

            info.setText(detail)

            // Each button dismisses before invoking callback: goZfb sends 0 and goWc sends 1.
            goZfb.setOnClickListener {
                dismiss()
                callback.invoke(0)
            }

            goWc.setOnClickListener {
                dismiss()
                callback.invoke(1)
            }
        }

    }


}
