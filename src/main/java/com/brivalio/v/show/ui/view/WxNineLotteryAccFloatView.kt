package com.brivalio.v.show.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.brivalio.video.utils.AdHelper
import com.brivalio.video.utils.ViewAnimUtil
import unnamed.ToastMessenger
import unnamed.throttleClick

/** The nine-grid lottery's progress: a tap plays a reward ad, whose ecpm asks for a reward that adds a step. */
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

    fun addProgress() {
        if (progress < GRID) progress++
        showProgress()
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
