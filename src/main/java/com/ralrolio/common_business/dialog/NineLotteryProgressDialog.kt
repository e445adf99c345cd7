/*
 * A full-screen popup that shows two colored tip lines built from the video-count and
 * remaining-times strings, an ad slot, a close button and an action button. The layout comes from
 * getImplLayoutId and opens with a scale-and-fade animation from the center. onCreate dims the
 * window behind the popup, binds the inflated view, fills the tips, picks the button image by
 * isHome and sets both click listeners. The callback runs only when isHome is true and the action
 * button is tapped, after dismiss has been called.
 */
package com.ralrolio.common_business.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.ralrolio.common_business.R
import com.ralrolio.common_business.databinding.DialogNineLotteryProgressBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.FullScreenPopupView
import me.hgj.jetpackmvvm.ext.view.gone
import unnamed.AdLoader
import unnamed.AdParams
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.ScaleAlphaAnimator

@SuppressLint("ViewConstructor")
class NineLotteryProgressDialog(
    private val activity: Activity, private val videoNum: String,
    private val leftTimes: String,
    private val isHome: Boolean,
    private val callback: () -> Unit
) : FullScreenPopupView(activity) {

    /**
     * 展示广告
     */
    private fun showAd(adContainer: FrameLayout?) {
        // VIP users get no ad request, and the ad container is hidden rather than left as empty
        // space.
        if (AppConfig.isVip()) {
            adContainer?.gone()
            return
        }
        AdLoader.loadAd(activity, adContainer, AdParams(scene = "追剧赢现金进度弹窗"))
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_nine_lottery_progress

    override fun getPopupAnimator(): PopupAnimator {
        return ScaleAlphaAnimator(popupContentView, animationDuration, PopupAnimation.ScaleAlphaFromCenter)
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        if (dialog != null) {
            // The edited attributes are assigned back to the window so the 0.8 dim is applied, and
            // FLAG_DIM_BEHIND turns the dimming on.
            dialog?.window?.attributes!!.apply {
                dimAmount = 0.8f
                dialog?.window?.attributes = this
                dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        // If binding yields null, the block below is skipped, so no tips, ad or listeners are set.
        val binding = DataBindingUtil.bind<DialogNineLotteryProgressBinding>(popupImplView)
        binding?.apply {
            showAd(adContainer)
            // Each tip is three font-colored runs, with the passed string in the middle run.
            val tipOne =
                "<font color=\"#832500\">再领</font><font color=\"#F04300\">$videoNum</font><font color=\"#832500\">个追剧红包，可获得现金</font>"
            val tipTwo =
                "<font color=\"#9B4F2A\">每日</font><font color=\"#F04300\">$leftTimes</font><font color=\"#9B4F2A\">次机会,现金直接打款</font>"
            tvFirstTip.text = Html.fromHtml(tipOne)
            tvSecondTip.text = Html.fromHtml(tipTwo)
            if (isHome) {
                ivActionButton.setImageResource(R.mipmap.icon_dialog_nine_lottery_btn_new)
            } else {
                ivActionButton.setImageResource(R.mipmap.icon_dialog_nine_lottery_btn)
            }
            ivClose.setOnClickListener {
                dismiss()
            }
            // Outside the home case this button only closes the dialog.
            ivActionButton.setOnClickListener {
                dismiss()
                if (isHome) {
                    callback.invoke()
                }
            }
        }
    }
}
