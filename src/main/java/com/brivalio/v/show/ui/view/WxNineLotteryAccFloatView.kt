/*
 * Counts nine lottery steps in its own text. Below nine, a throttled tap plays a reward ad and
 * hands the ad's ecpm to the listener, and addProgress raises the count by one, up to nine. At
 * nine, a tap fetches the lottery info and opens the progress popup, whose button opens the
 * lottery fragment.
 */
package com.brivalio.v.show.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.ninelottery.NineLotteryFragment
import com.brivalio.v.show.ninelottery.NineLotteryViewModel
import com.brivalio.video.utils.AdHelper
import com.brivalio.video.utils.ViewAnimUtil
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.lxj.xpopup.XPopup
import com.ralrolio.common_business.dialog.NineLotteryProgressDialog
import unnamed.ToastMessenger
import unnamed.throttleClick

/**
 * The nine-grid lottery's progress: a tap plays a reward ad, whose ecpm asks for a reward that adds a step. Full, a tap
 * opens the progress popup, whose button opens the lottery; a draw there starts the progress again.
 */
class WxNineLotteryAccFloatView(context: Context, attrs: AttributeSet?) : FloatBadgeView(context, attrs) {
    interface OnRequestAddProgressListener {
        fun onRequestAddProgress(ecpm: String)
    }

    var progress = 0
        private set
    private var listener: OnRequestAddProgressListener? = null

    init {
        showProgress()
        throttleClick {
            if (progress >= GRID) return@throttleClick showLotteryProgress()
            // The context is cast to Activity, so the view must be inflated with an activity
            // context. A null ecpm is passed on as "0", and a failed ad only shows a toast.
            AdHelper.showRewardAd(context as Activity, "九宫格", object : AdHelper.AdListener {
                override fun onSuccess(ecpm: String?) {
                    listener?.onRequestAddProgress(ecpm ?: "0")
                }

                override fun onFail(errorCode: Int, errorMsg: String) = ToastMessenger.show("获取奖励失败")
            })
        }
    }

    fun setOnRequestAddProgressListener(listener: OnRequestAddProgressListener) {
        this.listener = listener
    }

    private fun showLotteryProgress() = NineLotteryViewModel.requestInfo(RequestManagerFailKT({ info ->
        val activity = context as FragmentActivity
        // The popup shows the steps still missing, GRID - progress, and the remaining draws, which
        // is 0 when the info or its count is null.
        XPopup.Builder(activity).asCustom(NineLotteryProgressDialog(activity, "${GRID - progress}", "${info?.remainNum ?: 0}", true) {
            NineLotteryFragment.create(1).setCloseListener(object : NineLotteryFragment.CloseListener {
                override fun onResult(type: Int) {
                    // A close with any type other than 0 resets the count to zero; the text is
                    // redrawn either way.
                    if (type != 0) progress = 0
                    showProgress()
                }
            }).show(activity.supportFragmentManager)
        }).show()
    }, { ToastMessenger.show(it.msg) }))

    fun addProgress() {
        if (progress < GRID) progress++
        showProgress()
        // The label confirms the step for one second through the inherited timer.
        showLabel("+1", 1000)
    }

    private fun showProgress() {
        text = "追剧赢现金 $progress/$GRID"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewAnimUtil.startScaleAnimation(this)
    }

    companion object {
        const val GRID = 9
    }
}
