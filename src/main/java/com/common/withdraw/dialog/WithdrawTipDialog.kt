/*
 * Shows a full-screen notice explaining why a payout cannot go ahead, with its title and tip
 * chosen from tipType. Either of two views closes it. getMaxWidth and beforeShow size the content
 * to the screen, and onCreate dims the background, binds the layout and fills in the texts.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class WithdrawTipDialog(
    activity: Activity,
    private val tipType: Int,
    private val callback: (Int) -> Unit
) : CenterPopupView(activity) {


    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // Dim the background behind the popup
        dialog?.run {
            val lp = window?.attributes
            lp!!.dimAmount = 0.7f
            dialog?.window?.attributes = lp
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }


        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(popupImplView)
        binding?.apply {

            // tipType 0 selects the first title and tip pair; every other value selects the second
            // pair, whose tip contains a line break.
            val title = if (tipType == 0) "账户红包余额不足" else "可提现次数不足"
            val tips = if (tipType == 0) "赚更多红包再来提现吧~" else "今日“极速提现”提现次数已\n用完，明日再来提现吧~"
            titleTv.text = title
            tipsTv.text = tips

            // Both close paths dismiss and invoke callback with 0, so the caller cannot tell which
            // one was used.
            asTop.setOnClickListener {
                dismiss()
                callback.invoke(0)
            }
            btnOk.setOnClickListener {
                dismiss()
                callback.invoke(0)
            }

        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_tip
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(AppConfig.appContext)
    }

    override fun beforeShow() {
        super.beforeShow()
        val layoutParams = popupContentView.layoutParams
        // As in the success popup, the height is the screen height plus 100 pixels.
        layoutParams.height = ScreenUtils.getScreenHeight(AppConfig.appContext)+100
        popupContentView.layoutParams = layoutParams
    }


}
