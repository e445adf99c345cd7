/*
 * Turns app usage statistics into server reports and shows the experience or level-up feedback
 * they return. A listener on the shared Statistics instance builds a time report on each tick and
 * a reward request after a long background stay. Each one is wrapped in a cold Observable stored
 * on the view model. While the fragment is paused the Observable is only marked pending, and a
 * lifecycle observer sends the pending ones one second after resume. Results go through
 * handleReportResult, which shows either a level-up dialog or an experience toast.
 */
package com.brivalio.v.show.ui.fragment.holder

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.garrilix.common.bean.ActiveReportingBean
import com.garrilix.common.event.LevelUpEvent
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.statistics.Statistics
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.brivalio.v.show.report.UsageDurationNoOpListener
import com.brivalio.v.show.ui.dialog.LevelUpDialog
import com.brivalio.v.show.ui.fragment.csjdrama.CsjDramaVideoFragment
import com.brivalio.v.show.ui.util.ToastCustomViewHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

/**
 * Must be created while the fragment is attached, since the constructor calls requireActivity and
 * registers on the fragment's lifecycle.
 */
class ExpTipHolder(val fragment: Fragment) {

    val tag = "ExpTipHolder"

    val activity: Activity

    val mViewModel: ExpTipViewModel by lazy {
        ExpTipViewModel()
    }

    /**
     * Holds the last level-up dialog shown, so that a new one can dismiss it first.
     */
    private var popupView: BasePopupView? = null

    var handler: Handler = Handler(Looper.getMainLooper())
        private set
    /**
     * Set true in onPause and false in onResume; the listener callbacks read it to choose between
     * sending now and queuing.
     */
    var paused = false

    private val statisticsListener = object : UsageDurationNoOpListener() {

        override fun onRewardTick(runtime: Long, statistics: Statistics) {
            if (isUnavailable()) return
            Log.d(
                tag, "reportOnForeground() called with: " +
                        "runtime = $runtime, " +
                        "statistics = $statistics"
            )

            //控制上报频率
            if (runtime>=1000) {
                // Ticks under 1000 ms are skipped, and the server gets whole seconds, so a runtime
                // of 2500 ms is reported as 2.
                mViewModel.appInForegroundObservable =
                    Observable.create(ObservableOnSubscribe<Any> { emitter ->
                        mViewModel.reportForegroundTime(runtime/1000,
                            RequestManagerFailKT({
                                // Runtime is reset only in this first callback, which receives the
                                // result bean; the second callback leaves it untouched, so the
                                // count carries over.
                                statistics.resetRuntime()
                                Log.w(
                                    tag,
                                    "活跃时长上报：时长：${runtime / 1000}: called ${GsonUtils.toJson(it)}"
                                )
                                handleReportResult(it, "使用时长奖励")
                            }, {
                            })
                        )
                    })
                // Only the newest Observable is kept, so several ticks while paused still yield
                // one queued report.
                if (paused) {
                    mViewModel.isAppInForegroundPending = true
                } else {
                    mViewModel.appInForegroundObservable
                        ?.run {
                            subscribeOn(AndroidSchedulers.mainThread()).subscribe()
                        }
                }
            }

        }

        override fun onForegrounded(inBackgroundStayTime: Long) {
            Log.d(
                tag, "appInForeground() called with: " +
                        "inBackgroundStayTime = $inBackgroundStayTime"
            )

            // A background stay above 5 * 60 * 1000 = 300000 ms triggers a reward request with
            // type 2.
            super.onForegrounded(inBackgroundStayTime)
            //重启上报
            if (inBackgroundStayTime > 5 * 60 * 1000) {
                // 在应用重新回到foreground,并且超过上次判断有时差,说明在后台停留超过5分钟
                mViewModel.reportOnForegroundObservable =
                    Observable.create(ObservableOnSubscribe<Any> { emitter ->
                        requestCkkkZjReward(2) {
                            Log.w(tag, "app:重启上报(后台停留超过5分钟)")
                            // Completing here, after either success or failure, lets a
                            // concatenated queue move on to the next report.
                            emitter.onComplete()
                        }
                    })
                if (paused) {
                    mViewModel.isReportOnForegroundPending = true
                } else {
                    mViewModel.reportOnForegroundObservable
                        ?.run {
                            subscribeOn(AndroidSchedulers.mainThread()).subscribe()
                        }
                }
            }

        }
    }

    init {
        activity = fragment.requireActivity()
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                paused = false
                Log.w(tag, "onResume() called with: owner = $owner")
                Log.d("AppStatistics-VideoFragment3", "onResume() called with: owner = $owner")

                // Clearing callbacks first keeps repeated resumes from scheduling reportPending
                // more than once.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ reportPending() }, 1000)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                paused = true
                // Cancels a reportPending that has not run yet, so nothing is sent while paused.
                handler.removeCallbacksAndMessages(null)
                ToastCustomViewHelper.hide()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                fragment.lifecycle.removeObserver(this)
                // Detaches from the shared Statistics singleton so it stops calling into a
                // destroyed fragment.
                Statistics.getInstance().removeListener(statisticsListener)
            }

            // Sends the reports that were queued while the fragment was paused
            private fun reportPending() {
                val observableList = mutableListOf<Observable<Any>>()
                if (mViewModel.isReportOnForegroundPending) {
                    mViewModel.reportOnForegroundObservable?.also {
                        observableList.add(it)
                    }
                    mViewModel.isReportOnForegroundPending = false
                }
                if (mViewModel.isAppInForegroundPending) {
                    mViewModel.appInForegroundObservable?.also {
                        observableList.add(it)
                    }
                    mViewModel.isAppInForegroundPending = false
                }

                // The restart report is added before the time report, and concatArray subscribes
                // to them in that order, starting the second only after the first completes.
                observableList.toTypedArray().takeIf { it.isNotEmpty() }?.run {
                    Log.d(tag, "onResumt:$size,开始上报----")
                    Observable.concatArray(*this)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
            }
        })

        Statistics.getInstance().addListener(statisticsListener)
    }

    private fun requestCkkkZjReward(rewardType: Int, next: (() -> Unit)?) {
        mViewModel.requestReward(rewardType, RequestManagerFailKT({
            handleReportResult(it, "追剧奖励")
            // next runs on both outcomes.
            next?.run { invoke() }
        }, {
            next?.run { invoke() }
        }))
    }

    private fun handleReportResult(bean: ActiveReportingBean?, title: String?) {
        if (bean != null) {
            val exp = bean.exp
            val levelUpgrade = bean.level_upgrade
            val level = bean.level
            val nextLevel = bean.next_level
            val nextLevelTx = bean.next_level_tx
            // A level upgrade wins over experience. A bean with level_upgrade 1 and exp 5 shows
            // the dialog, one with 0 and 5 shows a toast of 5, and a null bean or both values zero
            // shows nothing.
            if (levelUpgrade > 0) {
                showLevelUpDialog(level, nextLevel, nextLevelTx)
                // Only this fragment type has its withdraw view refreshed after a level change.
                if (fragment is CsjDramaVideoFragment) {
                    fragment.refreshWithdrawView()
                }
            } else if(exp > 0) {
                ToastCustomViewHelper.show(title, "$exp" + "经验值")
            }
        }
    }

    private fun showLevelUpDialog(level: String, nextLevel: String?, nextLevelTx: String?) {
        // Dismissing the previous dialog keeps only one level-up dialog on screen.
        popupView?.run {
            if (isShow()) {
                dismiss()
            }
        }
        EventBus.getDefault().post(LevelUpEvent())
        val host = activity
        val builder = XPopup.Builder(host)
        val title = SpanUtils()
            .append("您已升级为等级")
            .append(level)
            .setForegroundColor(Color.parseColor("#E20000"))
            .create()
        // The second line appears only with a non-empty next level, and a null next_level_tx is
        // shown as empty text.
        val content: SpannableStringBuilder? = if (nextLevel != null && nextLevel.isNotEmpty()) {
            SpanUtils()
                .append("到达等级")
                .append(nextLevel)
                .setForegroundColor(Color.parseColor("#E20000"))
                .append("可提现")
                .append(nextLevelTx ?: "")
                .setForegroundColor(Color.parseColor("#E20000"))
                .append("元")
                .create()
        } else {
            null
        }
        val popupView = LevelUpDialog(host, title, content)
        builder.asCustom(popupView)
        popupView.show()
        this@ExpTipHolder.popupView = popupView
    }

    /**
     * Counts a missing activity as unavailable, as well as a finishing, destroyed, unattached or
     * detached host.
     */
    fun isUnavailable(): Boolean {
        return fragment.activity?.run {
            isFinishing || isDestroyed || !fragment.isAdded || fragment.isDetached
        } ?: true
    }
}
