/*
 * Shows a countdown golden egg that, once tapped, plays an ad and then claims a reward. refresh()
 * starts a Timer that asks the server right away, and then every five minutes, whether to show the
 * egg. A yes starts one 60-second CountDownTimer. The Timer, the countdown and the listener list
 * live in the companion, so every registered GoldenEggView animates, counts down and hides
 * together. A tap on any one view resumes all listeners and cancels the countdown, but requests
 * the ad reward only for that view, whose result goes to its attached withdraw-level view.
 */
package com.brivalio.v.show.ui.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.brivalio.v.net.bean.GoldenEggShowBean
import com.brivalio.v.net.bean.GoldenEggShowRewardBean
import com.brivalio.v.show.R
import com.brivalio.video.utils.AdHelper

import java.util.Timer
import java.util.TimerTask

import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.invisible
import me.hgj.jetpackmvvm.ext.view.visible

import unnamed.GoldenEggRequest
import unnamed.MainHandlerHolder
import unnamed.ToastMessenger
import unnamed.throttleClick

/**
 * Must be created with an Activity context, because requestAdReward casts context to Activity and
 * that cast throws otherwise.
 */
class GoldenEggView @JvmOverloads constructor(
        context: Context, attr: AttributeSet?
) : FrameLayout(context, attr) {

    val contentView: View = LayoutInflater.from(context).inflate(R.layout.view_gold_egg, this, false)
    val lottie: LottieAnimationView = contentView.findViewById(R.id.lottie)
    val tvCountdown: TextView = contentView.findViewById(R.id.tvCountdown)
    /**
     * A value of 1 means the egg waits for a tap and 2 means a tap was taken; start() sets it back
     * to 1 for each new countdown, so later taps are ignored until then.
     */
    var step = 1

    var withdrawLevelView: JLWithdrawLevelView? = null

    init {
        addView(contentView)
        throttleClick {
            if (step == 1) {
                step = 2
                // Every registered view, not only this one, plays its finish animation or hides,
                // and the countdown is cancelled before the ad is requested.
                resumeListeners()
                requestAdReward()
            }
        }
    }

    val listener = object : CountdownListener {
        override fun start() {
            step = 1
            playLoopAnimation()
        }

        override fun onTick(milli: Long) {
            this@GoldenEggView.visible()
            tvCountdown.visible()
            // Integer division truncates, e.g. 45500 ms left shows as 45s.
            val time = milli / 1000
            tvCountdown.setText("${time}s后消失")
        }

        override fun onFinish() {
            this@GoldenEggView.gone()
        }

        override fun onResume() {
            // A view whose window is not visible is hidden at once instead of animating.
            if (windowVisibility != View.VISIBLE) {
                this@GoldenEggView.gone()
            } else {
                playFinishAnimation()
            }
        }

    }

    init {
        // This must follow the listener property, because properties and init blocks run in text
        // order and listener is not yet set in the first init block.
        addListener(listener)
    }

    companion object {
        val TAG = "GoldenEggView"

        interface CountdownListener {
            fun start()
            fun onTick(milli: Long)
            fun onFinish()
            fun onResume()
        }

        private var timerTask: TimerTask? = null //定时任务
        private var timer: Timer? = null //定时器,定时刷新
        var countDownTimer: CountDownTimer? = null //倒计时
        // 监听器列表
        val listeners = mutableListOf<CountdownListener>()

        fun addListener(l: CountdownListener) {
            // Duplicate adds are ignored, so init and onAttachedToWindow can both register the
            // same listener without doubling its callbacks.
            if (!listeners.contains(l)) {
                listeners.add(l)
            }
        }

        fun removeListener(l: CountdownListener) {
            listeners.remove(l)
        }

        //启动倒计时
        private fun startTimers() {
            // Cancelling first keeps a single countdown if startTimers runs again while one is
            // still going.
            cancelCountdown()
            //每次生成为1分钟
            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    listeners.forEach { it.onTick(millisUntilFinished) }
                }

                override fun onFinish() {
                    listeners.forEach { it.onFinish() }
                }
            }
            // start() runs before the timer starts, so each view is already looping with step 1
            // when the first tick makes it visible.
            listeners.forEach { it.start() }
            countDownTimer?.start()
        }

        fun resumeListeners() {
            listeners.forEach { it.onResume() }
            //恢复监听需要把计时器移除
            cancelCountdown()
        }

        private fun cancelCountdown() {
            countDownTimer?.cancel()
            countDownTimer = null
        }

        private fun reqGoldEggShow() {
            GoldenEggRequest().fetchShow(RequestManagerFailKT({ bean: GoldenEggShowBean? ->
                //后台返回1时启用
                if (bean?.is_show == 1)
                    startTimers()
            }, {
                Log.e(TAG, "reqGoldEggShow: ${it.msg}")
            }))
        }

        private fun requestShow() {
            reqGoldEggShow()
        }

        private fun scheduleRefresh() {
            cancelRefresh()
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own thread, and requestShow is handed to
                    // MainHandlerHolder so the request and any CountDownTimer it starts are not
                    // created there.
                    MainHandlerHolder.post { requestShow() }
                }
            }
            // The period is 5 * 60 * 1000 = 300000 ms.
            timer?.schedule(timerTask, 0, 5 * 60 * 1000) // 立即执行,每5分钟执行一次
        }

        private fun cancelRefresh() {
            // A cancelled Timer cannot be scheduled again, so scheduleRefresh builds a new Timer
            // and TimerTask each time.
            timer?.cancel()
            timerTask?.cancel()
        }

        fun refresh() {
            scheduleRefresh()
        }

    }

    private fun playFinishAnimation() {
        lottie.imageAssetsFolder = "gold_egg_2/images"
        lottie.setAnimation("gold_egg_2/data.json")
        lottie.repeatCount = 0
        lottie.progress = 0f
        // Plays once from frame 0; the listener removes itself on end or cancel so repeated calls
        // do not pile up listeners, and on end it hides the view.
        lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                lottie.removeAnimatorListener(this)
                gone()
            }

            override fun onAnimationCancel(animation: Animator) {
                lottie.removeAnimatorListener(this)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        lottie.playAnimation()
        // invisible keeps the text's space in the layout, unlike gone.
        tvCountdown.invisible()
    }

    private fun playLoopAnimation() {
        lottie.imageAssetsFolder = "gold_egg_1/images"
        lottie.setAnimation("gold_egg_1/data.json")
        // -1 loops the animation without end until playFinishAnimation replaces it.
        lottie.repeatCount = -1
        lottie.playAnimation()
        tvCountdown.visible()
    }

    private fun requestAdReward() {
        AdHelper.showAd(context as Activity, "砸金蛋", true, object : AdHelper.AdListener {
            override fun onSuccess(ecpm: String?) {
                getGoldEggReward()
            }

            override fun onFail(code: Int, msg: String) {
                ToastMessenger.show("获取奖励失败")
            }
        })
    }

    private fun getGoldEggReward() {
        GoldenEggRequest().fetchReward(RequestManagerFailKT({ bean: GoldenEggShowRewardBean? ->
            if (bean != null && bean.status == 1) {
                // The reward is shown only for status 1, with missing money or exp shown as "0",
                // and closing it dismisses the same view.
                withdrawLevelView?.showReward(bean.money ?: "0", bean.exp ?: "0") {
                    withdrawLevelView?.dismiss()
                }
            } else {
                ToastMessenger.show("奖励领取失败")
            }
        }, {
            ToastMessenger.show("获取奖励失败")
        }))
    }

    fun attachJLWithdrawLevelView(view: JLWithdrawLevelView) {
        this.withdrawLevelView = view
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again (after a detach) gets the shared callbacks again.
        addListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the listener stops the shared list from calling into a detached view until it
        // is attached again.
        removeListener(listener)
    }

}
