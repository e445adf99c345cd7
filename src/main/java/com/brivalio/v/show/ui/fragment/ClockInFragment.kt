/*
 * Shows a check-in page: a grid of check-in days, streak and progress texts, one action button,
 * and a reminder switch. Data flows one way: onResume and pull-to-refresh call
 * mViewModel.loadData(), and the clockInResult observer fills the adapter and the text LiveData
 * and stores clockInId and ruleUrl. The shared buttonState (0, 1, 2) sets the button's look and
 * decides what both grid clicks and ProxyClick do. Claiming goes through claimReward, whose
 * rewardResult observer reloads and moves the state to 2, while finishing the ad in state 0 comes
 * back as an EventBus RewardEvent that triggers a delayed reload.
 */
package com.brivalio.v.show.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager

import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.ad.msdk.presenter.BannerPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppConfig
import com.garrilix.common.app.appViewModel
import com.garrilix.common.event.RewardEvent
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import com.lxj.xpopup.XPopup
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.ClockInAdapter
import com.brivalio.v.show.databinding.FragmentClockInBinding
import com.brivalio.v.show.ui.dialog.ClockInRewardDialog
import com.brivalio.v.show.ui.dialog.ClockInTipsDialog
import com.brivalio.v.show.viewmodel.ClockInViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdCallback
import unnamed.AdRequest
import unnamed.DateUtils
import unnamed.DelayedTask
import unnamed.PermissionChecker
import unnamed.PermissionRequester
import unnamed.PreferenceStore
import unnamed.SettingsNavigator
import unnamed.TaskScheduler
import unnamed.ToastMessenger

/**
 * Builds on BaseDbFragment, which supplies mViewModel, mDatabind and the initView, createObserver
 * and initData hooks overridden here.
 */
class ClockInFragment : BaseDbFragment<ClockInViewModel, FragmentClockInBinding>() {

    /**
     * Called from onResume with position 1011; passes null as the middle argument and uses the
     * host activity.
     */
    private fun showInterstitialAd(position: Int) {
        InterFullSinglePresenter.get(mActivity).showAd(position, null, mActivity)
    }

    // 打卡Adapter
    private val clockInAdapter by lazy { ClockInAdapter() }


    /**
     * VIP users get no banner; otherwise context is cast to Activity, so this must run while the
     * fragment is attached to an activity.
     */
    private fun showBannerAd() {
        if (AppConfig.isVip()) {
            return
        }
        val bannerPresenter = BannerPresenter.get(context as Activity)
        bannerPresenter.setConfig(false, "去打卡", "")
        bannerPresenter.showBanner(context as Activity, mDatabind.bannerContainer)
    }


    /**
     * Time of the last accepted switch click; starting at 0 means the first click always passes
     * the 4000 ms check.
     */
    private var lastClickTime = 0L
    private val clickInterval = 4000L  // 等待时间
    /**
     * Set from isNowId on each load; while it is -1, both claim paths skip the request.
     */
    private var clockInId = -1
    /**
     * Set from guiZeUrl; while it is empty, onRuleClick does nothing.
     */
    private var ruleUrl = ""

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // 绑定 RecyclerView
        val recyclerView = mDatabind.rvClockIn
        // Four columns; createObserver widens the last item to span 2.
        recyclerView.setupRecyclerView(GridLayoutManager(context, 4), clockInAdapter, false)

        // 设置列表项点击事件
        clockInAdapter.setOnItemClickListener { _, _, position ->
            val data = clockInAdapter.data[position]
            // Today's item follows the page-wide buttonState; past and future items use their own
            // status field, and any status not listed below (for example 1) shows no toast.
            if (data.isNow) {
                // 根据按钮状态处理点击事件
                when (mViewModel.buttonState().value) {
                    0 -> {
                        ToastMessenger.show("任务未完成，继续加油哦") // 任务未完成
                    }

                    1 -> {
                        // 领取奖励
                        if (clockInId == -1) {
                            return@setOnItemClickListener
                        }
                        // The result arrives in the rewardResult observer, which reloads and
                        // switches the state to 2.
                        mViewModel.claimReward(clockInId.toString())
                    }

                    2 -> {
                        ToastMessenger.show("奖励已领取") // 奖励已领取
                    }
                }
            } else {
                // 根据列表项的奖励状态（status 字段）提示
                when (clockInAdapter.data[position].status) {
                    0 -> {
                        ToastMessenger.show("打卡天数不足，继续加油哦") // 任务未完成
                    }

                    3 -> {
                        ToastMessenger.show("奖励已过期，请及时领取")
                    }

                    2 -> {
                        ToastMessenger.show("奖励已领取") // 奖励已领取

                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        super.createObserver()
        // 观察打卡数据变化，并更新 UI
        mViewModel.clockInResult().observe(viewLifecycleOwner) { result ->
            if (isFragmentDestroy()) {
                return@observe
            }
            mDatabind.refreshLayout.finishRefresh()
            // 绑定数据到 UI
            if (result.dakaList.size >= 2) {
                clockInAdapter.setList(result.dakaList)
                clockInAdapter.data[clockInAdapter.data.size - 1].itemType = 1
                clockInAdapter.data[clockInAdapter.data.size - 1].spanSize = 2
                clockInAdapter.notifyDataSetChanged()
                // The lookup returns each item's own spanSize, so the grid follows the value set
                // just above.
                clockInAdapter.setGridSpanSizeLookup { _, _, position ->
                    return@setGridSpanSizeLookup clockInAdapter.data[position].spanSize
                }
            }

            mViewModel.streakText().value = "已经连续打卡 ${result.lXDaka} 天"
            mViewModel.successText().value = "今日已有 ${result.successNum} 人打卡成功"
            mViewModel.progressText().value = "${result.jindu.start}/${result.jindu.end}"
            // Multiplying before dividing keeps precision in integer math: start 3, end 7 gives
            // 300 / 7 = 42.
            mViewModel.progressPercent().value = (result.jindu.start * 100) / result.jindu.end
            clockInId = result.isNowId
            ruleUrl = result.guiZeUrl

        }
        // 监听 rewardResult 变化，弹出奖励领取弹窗
        mViewModel.rewardResult().observe(viewLifecycleOwner) { result ->
            if (isFragmentDestroy()) {
                return@observe
            }
            // Reloading refreshes the item statuses after a claim; the dialog then shows the gold
            // amount from the result.
            mViewModel.loadData()
            // 弹出奖励领取弹窗
            activity?.let {
                val builder = XPopup.Builder(it)
                builder.dismissOnBackPressed(false)
                builder.dismissOnTouchOutside(false)
                builder.shadowBgColor(Color.parseColor("#dd000000"))
                builder.isDestroyOnDismiss(true)
                val popupView = ClockInRewardDialog(it, result.gold.toString())
                builder.asCustom(popupView)
                popupView.show()
            }
            // Setting 2 here fires the buttonState observer, which changes the button text to 赚收益.
            mViewModel.buttonState().value = 2
        }

        // 监听 buttonState 变化，更新按钮样式和显示逻辑
        mViewModel.buttonState().observe(viewLifecycleOwner) { state ->

            val button = mDatabind.tvClockInButton
            // Any value other than 0, 1 or 2 leaves the text and background as they were.
            when (state) {
                0 -> {
                    mViewModel.buttonText().value = "去打卡"
                    button.setBackgroundResource(R.drawable.shape_go_clock_in)
                }

                1 -> {
                    mViewModel.buttonText().value = "领取奖励"
                    button.setBackgroundResource(R.drawable.shape_get_clock_in)
                }

                2 -> {
                    mViewModel.buttonText().value = "赚收益"
                    button.setBackgroundResource(R.drawable.shape_go_clock_in)
                }
            }
        }

    }

    override fun initData() {
        // Only the banner starts here; data loading is left to onResume.
        showBannerAd()
    }

    inner class ProxyClick {
        /**
         * Throttles the switch: an accepted click disables it for clickInterval ms. Example: with
         * lastClickTime 10000, a click at 12000 (2000 ms later) is rejected and only re-enables
         * the switch, while a click at 14001 is accepted again.
         */
        fun onToggleClick() {
            // 记录当前点击时间
            val currentTime = System.currentTimeMillis()

            // 检查点击时间间隔
            if ((currentTime - lastClickTime) > clickInterval) {

                mDatabind.swReminder.isClickable = false

                ToastMessenger.show("正在修改日历提醒，请稍后")

                lastClickTime = currentTime

                if (!mDatabind.swReminder.isClickable) {
                    // Re-enables the switch on the main thread once the interval has passed.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(clickInterval)
                        mDatabind.swReminder.isClickable = true
                    }
                }
            } else {
                mDatabind.swReminder.isClickable = true
                return
            }
        }

        fun onActionClick() {
            // 根据按钮状态执行不同操作
            when (mViewModel.buttonState().value) {
                // The button state is not changed directly here; it updates only when the page
                // reloads after the matching RewardEvent.
                0 -> {
                    // 去打卡：播放激励视频
                    val presenter = BestInterFullRewardAdPresenter.get(requireActivity())
                    // 19000 and 1048 must match the type and code checked in onDpRewardEvent,
                    // or the page will not reload after the video.
                    val adRequest = AdRequest(requireActivity(), 19000)
                    adRequest.setPosition(1048, "", "")
                    adRequest.setListener(null)
                    presenter.load(requireActivity(), adRequest.params(), AdCallback(adRequest))
                }

                1 -> {
                    if (clockInId != -1) {
                        //  领取奖励
                        mViewModel.claimReward(clockInId.toString())
                    }
                }

                2 -> {
                    // Only writes 0 to the app-wide rewardState; this page's buttonState stays at
                    // 2.
                    appViewModel.rewardState.value = 0
                }
            }
        }

        /**
         * 显示打卡规则弹窗。
         */
        fun onRuleClick() {
            // Skips the dialog when the fragment is detached, already destroyed, or the rule URL
            // has not loaded yet.
            activity?.let {
                if (isFragmentDestroy()) {
                    return
                }
                if (ruleUrl.isNullOrEmpty()) {
                    return
                }

                val builder = XPopup.Builder(it)
                builder.dismissOnBackPressed(false)
                builder.dismissOnTouchOutside(false)
                builder.isDestroyOnDismiss(true)
                val popupView = ClockInTipsDialog(it, ruleUrl)
                builder.asCustom(popupView)
                popupView.show()

            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The click and vm binding variables are set first so that the layout's bindings have
        // their targets.
        mDatabind.click = ProxyClick()
        // 初始化 ViewModel 数据绑定
        mDatabind.vm = mViewModel

        // 监听广告播放结果
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // 初始化 Switch 开关
        mDatabind.swReminder.isChecked = PreferenceStore.getBoolean("添加提醒", false)

        mDatabind.swReminder.setOnCheckedChangeListener { _, isChecked ->
            // 当开关状态改变时，处理订阅逻辑
            PreferenceStore.putBoolean("添加提醒", isChecked)
            // 打开权限申请界面
            PermissionRequester().request(
                39321, this@ClockInFragment, isChecked
            )
        }

        // 配置下拉刷新
        mDatabind.refreshLayout.setOnRefreshListener {
            // The spinner stops when the clockInResult observer calls finishRefresh.
            mViewModel.loadData()
        }

        // 设置 RecyclerView
        setupRecyclerView()
    }

    override fun layoutId() = R.layout.fragment_clock_in

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDpRewardEvent(event: RewardEvent) {
        // MAIN_ORDERED queues delivery on the main thread. Only type 19000 with code 1048 reloads,
        // after 1000 ms, and the destroyed check is repeated because the fragment may be gone by
        // then.
        if (isFragmentDestroy()) return
        if (event.type == 19000) {
            if (event.code == 1048) {
                TaskScheduler.schedule(object : DelayedTask {
                    override fun run() {
                        if (isFragmentDestroy()) return

                        mViewModel.loadData()
                    }

                }, 1000)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When access is granted, PermissionChecker is consulted on the io thread and asks again
        // if it still reports no permission; the emitted boolean is ignored by the empty
        // subscriber. An empty or denied result opens settings instead.
        if (requestCode == 39321) {
            if (isFragmentDestroy()) {
                return
            }
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，更新逻辑
                Observable.create<Boolean> { emitter ->
                    if (!PermissionChecker.hasPermission(activity)) {
                        PermissionRequester().request(39321, this, true)
                        emitter.onNext(true)
                    } else {
                        emitter.onNext(false)
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { aBoolean -> }
            } else {
                // 权限被拒绝，打开设置页面
                SettingsNavigator.openSettings(activity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from the ad or other pages refreshes the grid.
        mViewModel.loadData()
        // The interstitial shows when DateUtils.isWithinDays(15) returns false or no KEY_ENTER_DK
        // value is stored; either way, the current date is then saved under that key.
        if (!DateUtils.isWithinDays(15) || TextUtils.isEmpty(
                PreferenceStore.getString(
                    "KEY_ENTER_DK", ""
                )
            )
        ) {
            showInterstitialAd(1011)
            PreferenceStore.putString("KEY_ENTER_DK", DateUtils.getCurrentDate())
        }
    }

    /**
     * Adds nothing to the base class; the EventBus subscription lasts until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
