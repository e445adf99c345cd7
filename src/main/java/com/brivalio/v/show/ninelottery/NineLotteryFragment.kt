/*
 * Runs a full-screen nine-cell lottery dialog and the cash withdrawal that can follow a win.
 * initView sizes the window, loads lottery data, and starts either a countdown or an immediate
 * draw. createObserver wires the view-model events: a draw shows an ad when jlspNum > 0 and
 * otherwise fetches a result directly, and the ad result leads to verifyAndWithdraw or the exp
 * dialog. Withdrawal goes through YiDun verification, WeChat or Alipay binding, and optional
 * captcha or phone checks before submitWithdraw, whose outcome returns on verifyResultEvent.
 * goType, sourceType and taskId are companion statics set by create(), so every instance shares
 * them and they must be set before initView runs.
 */
package com.brivalio.v.show.ninelottery

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.common.withdraw.dialog.MakePaymentDialog
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.common.withdraw.util.YiDunAuthUtil
import com.garrilix.ad.msdk.presenter.FullScreenPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppConfig
import com.garrilix.common.app.AppKT
import com.garrilix.common.bean.LotteryData
import com.garrilix.common.bean.WithdrawResult
import com.garrilix.common.bean.YIDunAuthBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.event.EventCode
import unnamed.ToastMessenger
import com.garrilix.common.manager.ListManager
import com.garrilix.common.model.videoshow.YiDunVerifyModel
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.mvvm.base.BaseVmDbDialogFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.LotteryAdapter
import com.brivalio.v.show.databinding.FragmentNineLotteryBinding
import com.brivalio.v.show.ui.dialog.NineLotteryExpDialog
import com.brivalio.v.show.ui.dialog.WithdrawUnLoginDialog
import me.hgj.jetpackmvvm.ext.view.gone
import org.greenrobot.eventbus.EventBus
import unnamed.AdSwitchConfig
import unnamed.AnalyticsHelper
import unnamed.EventTracker
import unnamed.PreferenceStore
import unnamed.ScreenUtils
import unnamed.MainHandlerHolder
import unnamed.TimeUtils
import unnamed.throttleClick

class NineLotteryFragment(
    reportCallback: (Int?) -> Unit = {},
) :
    BaseVmDbDialogFragment<NineLotteryViewModel, FragmentNineLotteryBinding>() {

    /** 置为 true 后，onStart/onStop 时关闭弹窗 */
    private var dismissOnStart = false
    // Set only when sourceType is 1 and a draw shows an ad. The close button uses it to choose
    // between posting CloseEvent(true) and resetting the nine-lottery close counter.
    private var adShown: Boolean = false
    // Holds the start timestamp while Alipay binding is in progress. On success it is replaced by
    // the elapsed time, which is then reported.
    private var bindTime = 0L
    // Receives onResult(0) from the close button, onResult(1) after the exp dialog, and
    // onResult(2) after the withdraw-success confirm. It also receives onDismiss on every dialog
    // dismissal.
    var closeListener: CloseListener? = null
        private set
    // Keeps the current pay-bind popup so that one already showing is dismissed before a new one
    // opens.
    private var popupView: BasePopupView? = null
    // Rebuilt whenever non-empty lottery data arrives. adapterRefreshEvent only notifies it, so it
    // stays null until the first data arrives.
    private var adapter: LotteryAdapter? = null

    override fun isFullscreen() = true

    override fun layoutId() = R.layout.fragment_nine_lottery

    override fun createObserver() {
        mViewModel.refreshEvent.observe(this) {
            startLottery()
        }
        mViewModel.lotteryData.observe(this) {
            // A null or non-numeric jlspNum counts as 0. For example, "3" gives 3 and the plain
            // start image, while "abc" gives 0 and the no-ad image. startLottery applies the same
            // rule to decide whether an ad precedes the draw.
            val jlspNum = it.jlspNum?.toIntOrNull() ?: 0
            Log.e("xiaoming", "九宫格数据--jlspNum:$jlspNum")
            mDatabind.startIv.setImageResource(
                if (jlspNum > 0) R.mipmap.nine_lottery_start
                else R.mipmap.nine_lottery_start_no_ad
            )
            if (!it.dataList.isNullOrEmpty()) {
                setLotteryList(it.dataList!!)
            }
            // For goType 1 or 2, initView hides the start button, so each data arrival requests
            // the draw itself with type "2" and the taskId.
            if (goType == 1 || goType == 2) {
                mViewModel.fetchLottery(sourceType.toString(), "2", goType!!, taskId = taskId)
            }
        }

        // Fires when the bean data updates. It re-shows the dialog, refreshes the current list,
        // then asks the view model to load follow-up data.
        mViewModel.beanLiveData.observe(this) {
            dialog?.show()
            ListManager.refresh(ListManager.current())
            mViewModel.loadAfterUpdate()
        }

        mViewModel.enableEvent.observe(this) {
            mDatabind.startIv.isEnabled = true
        }

        mViewModel.adapterRefreshEvent.observe(this) {
            adapter?.notifyDataSetChanged()
        }
        // The ad result is posted to the main handler and checked against isFragmentDestroy,
        // because it can arrive after the view is gone. A true result starts withdrawal; a false
        // result shows the exp dialog.
        mViewModel.adResultEvent.observe(this) {
            MainHandlerHolder.post {
                if (isFragmentDestroy()) return@post
                if (it) {
                    verifyAndWithdraw()
                } else {
                    showExpDialog()
                }
            }
        }
        // The countdown text shows the remaining seconds, and the view hides once the value
        // reaches 0.
        mViewModel.countDownEvent.observe(this) {
            mDatabind.countDownTv.apply {
                text = "$it S后自动抽奖"
                visibility = if (it > 0) View.VISIBLE else View.GONE
            }
        }
        mViewModel.requestEvent.observe(this) {
            // The event value becomes the fourth argument of requestLotteryData; the other
            // arguments match the draw request in startLottery.
            mViewModel.requestLotteryData(sourceType.toString(), "2", goType!!, it, taskId)
        }
        mViewModel.dismissEvent.observe(this) {
            dialog?.dismiss()
            handleClose(true)
        }
        mViewModel.wechatBindEvent.observe(this) {
            Log.e("xiaoming", "绑定微信成功---")
            // A WechatBean result marks the cached tixian as WeChat-bound and continues to
            // startWithdraw. Any other result reopens the bind dialog.
            if (it is WechatBean) {
                mViewModel.beanLiveData.value?.tixian?.bindWx = true
                ToastMessenger.show("微信绑定成功")
                startWithdraw()
            } else {
                showPayBindDialog()
                ToastMessenger.show("绑定失败，请稍后再试！")
            }
        }
        mViewModel.alipayEvent.observe(this) {
            // 200 means binding succeeded.
            if (it == 200) {
                // Converts the start timestamp into elapsed time. For example, a start of 1000 and
                // now of 4500 gives 3500; a non-positive result is reported as "1".
                bindTime = TimeUtils.now() - bindTime
                AnalyticsHelper.track("Alipay-cashout", "1", if (bindTime <= 0) "1" else bindTime.toString())
                mViewModel.beanLiveData.value?.tixian?.bindZfb = true
                ToastMessenger.show("支付宝绑定成功")
                verifyAndWithdraw()
            } else {
                AnalyticsHelper.track("Alipay-cashout", "0")
                showPayBindDialog()
                ToastMessenger.show("支付宝绑定失败")
            }
        }
        mViewModel.verifyResultEvent.observe(this) {
            Log.e("xiaoming", "验证结果-it:$it")
            // One event carries several result types. A YiDun auth or captcha result clears its
            // flag on the cached tixian and re-enters verifyAndWithdraw, so the next check or the
            // submission runs.
            when (it) {
                is WithdrawResult -> {
                    showWithdrawSuccess(mViewModel.withdrawMoney().toDouble(), it.today_left_times)
                }

                is YIDunAuthBean.Result -> {
                    mViewModel.beanLiveData.value?.tixian?.isVerifyPhone = false
                    verifyAndWithdraw()
                }

                is YiDunVerifyModel.Result -> {
                    mViewModel.beanLiveData.value?.tixian?.isVerifyCaptcha = false
                    verifyAndWithdraw()
                }

                is RequestFailInfo -> {
                    ToastMessenger.show(it.msg)
                    // Reloads when the dialog came from sourceType 1 or no draws remain (remainNum
                    // == 0). The same condition appears after an ad failure and a bind cancel.
                    if (sourceType == 1 || mViewModel.beanLiveData.value?.remainNum == 0) {
                        reloadData(Any())
                    }
                }
            }
        }
        // An empty list means token or accessToken came back empty, so permission is requested
        // again; otherwise index 0 is the token and index 1 is the accessToken.
        mViewModel.verifyParamsEvent.observe(this) {
            if (it.isNotEmpty()) {
                mViewModel.setVerifyParams(it[0], it[1])
            } else {
                mViewModel.requestPermission(requireActivity())
            }
        }
        mViewModel.phoneVerifiedEvent.observe(this) {
            mViewModel.beanLiveData.value?.tixian?.isVerifyPhone = false
            verifyAndWithdraw()
        }
        // When the withdraw base flow finishes, the page data is reloaded.
        mViewModel.callback = object : WithdrawBaseViewModel.Callback {
            override fun onFinish() {
                Log.e("xiaoming", "消失了...")
                reloadData(Any())
            }
        }
        // A bind retry reloads this page and posts RefreshEvent for other EventBus subscribers.
        mViewModel.bindRetryEvent.observe(this) {
            reloadData(Any())
            EventBus.getDefault().post(RefreshEvent())
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because the view model needs the go type before the initial fetch.
        mViewModel.applyGoType(goType!!)
        Log.e("xiaoming", "initView-go-type:$goType")
        dialog?.let {
            ScreenUtils.hideStatusBar(it.window)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Dimming is flagged but set to amount 0, so the dark backdrop comes only from the
            // black_80 root background. The window and root layout are both made 200 taller than
            // the reported screen height.
            val attributes = it.window!!.attributes
            attributes.dimAmount = 0f
            attributes.height =
                ScreenUtils.getScreenHeight(activity) + 200
            it.window?.attributes = attributes
            it.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        adShown = false

        val params = mDatabind.rootLayout.layoutParams
        params.width = ScreenUtils.getScreenWidth(activity)
        params.height = ScreenUtils.getScreenHeight(activity) + 200
        mDatabind.rootLayout.layoutParams = params
        mDatabind.rootLayout.setBackgroundColor(context!!.resources.getColor(R.color.black_80))

        mViewModel.initWithdrawState(requireActivity())
        // The first fetch uses "0" and "1" without a taskId; draw requests use sourceType and "2".
        mViewModel.fetchLottery("0", "1", goType!!)
        activity?.let {
            ScreenUtils.applyImmersive(it)
            ScreenUtils.hideNavigationBar(activity)
        }
        // goType 1 and 2 draw automatically when data arrives, so the countdown, start button and
        // tip are hidden. Other types show the countdown and start it.
        if (goType == 1 || goType == 2) {
            mDatabind.countDownTv.visibility = View.GONE
            mDatabind.startIv.visibility = View.GONE
            mDatabind.startTipView.visibility = View.GONE
        } else {
            mDatabind.countDownTv.visibility = View.VISIBLE
            mViewModel.startCountDown()
        }
        // The 700 ms throttle stops double taps. startLottery also disables the button until
        // enableEvent fires.
        mDatabind.startIv.throttleClick(700) {
            startLottery()
        }
        mDatabind.closeIv.throttleClick {
            if (sourceType == 1) {
                if (!adShown) {
                    EventBus.getDefault().post(CloseEvent(true))
                } else {
                    // Uses a different counter key from the every-fourth-close counter below.
                    PreferenceStore.putInt("KEY_CLOSE_NINE_LOTTERY_DIALOG_COUNT", 0)
                }
            }
            closeListener?.onResult(0)
            mViewModel.clearData()
            reloadData(Any())
            if (sourceType == 1) {
                // Every fourth close resets the counter and shows a full-screen ad.
                val count = PreferenceStore.getInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0) + 1
                if (count == 4) {
                    PreferenceStore.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0)
                    showFullScreenAd()
                } else PreferenceStore.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", count)
            }
            // 九宫格弹框关闭埋点统计
            EventTracker.getInstance().track(AppConfig.appContext, "lottery_popup_close")
        }
        EventTracker.getInstance().track(AppConfig.appContext, "lottery_popup_show")
        // A failed WeChat auth whose state matches this fragment's bind request reloads the page.
        // Other failures and successes are ignored here.
        AppKT.getInstance().wechatAuthLiveData.observeInFragment(this) {
            val errorCode = it["errorCode"] as Int
            val state = it["state"] as String
            if (errorCode != 0) {
                if (state == ("wechat_sdk_bind_" + EventCode.WECHAT)) {
                    reloadData(Any())
                }
            }
        }
    }

    private fun startLottery() {
        // The button stays disabled until the view model fires enableEvent.
        mDatabind.startIv.isEnabled = false
        mDatabind.countDownTv.gone()
        // 重置状态
        mViewModel.resetState()
        val jlspNum = mViewModel.lotteryData.value?.jlspNum?.toIntOrNull() ?: 0
        Log.e("xiaoming", "jlspNum:$jlspNum")
        // With ad draws available, the status is set to SPINNING and an ad is shown. Its failure
        // callback reloads under the usual condition, and the win-close counter resets so a draw
        // restarts the count to four. Without ad draws, the result is fetched directly.
        if (jlspNum > 0) {
            if (sourceType == 1) {
                adShown = true
            }
            mViewModel.setLotteryStatus(NineLotteryViewModel.SPINNING)
            mViewModel.showAd(requireActivity(), 2) {
                Log.e("xiaoming", "fail--ad-:")
                if (sourceType == 1 || mViewModel.beanLiveData.value?.remainNum == 0) {
                    reloadData(Any())
                }
            }
            PreferenceStore.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0)
        } else {
            mViewModel.fetchLottery(sourceType.toString(), "2", goType!!, taskId = taskId)
        }
        EventTracker.getInstance().track(AppConfig.appContext, "lottery_popup_click")
    }

    private fun setLotteryList(list: List<LotteryData>) {
        adapter = LotteryAdapter(context, list)
        mDatabind.lotteryGridView.adapter = adapter
    }

    private fun handleClose(needRemove: Boolean) {
    }

    // Forwards every dismissal to the listener, whatever caused it.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        closeListener?.onDismiss()
    }

    override fun reloadData(parms: Any?) {
        super.reloadData(parms)
    }

    // Clears view-model data and flushes analytics before the view is torn down.
    override fun onDestroyView() {
        Log.e("xiaoming", "onDestroyView---")
        setLoadingState(false)
        mViewModel.clearData()
        AnalyticsHelper.flush()
        EventTracker.getInstance().track(AppConfig.appContext, "ctxtqtc_view")
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("xiaoming", "onDetach---")
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showFullScreenAd() {
        // Without an activity no ad is shown; ad slot 1015 is used.
        if (activity == null) return
        val presenter =
            FullScreenPresenter.provide(activity!!)

        presenter.showFullAd(1015, null, activity!!)
    }

    fun setCloseListener(closeListener: CloseListener): NineLotteryFragment {
        this.closeListener = closeListener
        Log.e("xiaoming", "当前的listener:${this.closeListener}")
        return this
    }

    // Shows the companion instance from the last create() call, which need not be this object.
    fun show(fragmentManager: FragmentManager?) {
        Log.e("xiaoming", "manager:$fragmentManager")
        if (fragmentManager == null) return
        instance?.show(fragmentManager, TAG)
        dialog?.show()
        Log.e("xiaoming", "show----")
    }

    override fun onStart() {
        super.onStart()
        // dismissOnStart is set by the withdrawal paths, so the lottery dialog closes when the
        // screen returns or leaves while withdrawal UI is active.
        if (dismissOnStart) dialog?.dismiss()
        Log.e("xiaoming", "dialog-fragment-onStart-isShowing:${isShowing()}")
    }

    override fun onStop() {
        super.onStop()
        if (dismissOnStart) dialog?.dismiss()
        Log.e("xiaoming", "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.resetState()
    }

    // Starts at 2 and becomes 1 on the first submission. The success popup maps 2 to 0 and
    // anything else to 1.
    var withdrawType = 2

    private fun startWithdraw() {
        // If no verification is pending, it submits the cached tixian money, id and type with
        // withdrawType 1.
        dismissOnStart = true
        if (!verifyIfRequired()) {
            withdrawType = 1
            mViewModel.beanLiveData.value?.tixian.apply {
                mViewModel.submitWithdraw(this?.money.toString(), this?.withdrawId.toString(), this?.type.toString(), "2", withdrawType.toString())
            }
        }
    }

    private fun showWithdrawSuccess(money: Double?, leftNumber: Int) {
        if (activity == null) return
        // The confirm action reports result 2. It shows interstitial slot 1011 only when
        // cpad_switch_gbdz is 1, then dismisses.
        XPopup.Builder(activity!!)
            .shadowBgColor(Color.parseColor("#cc000000"))
            .asCustom(MakePaymentDialog(activity!!, money.toString(), if (withdrawType == 2) 0 else 1, "", "提现成功弹窗底部", true, cancelOnTouch = true, lotteryNumber = leftNumber, dismissFun = {
                reloadData(Any())
            }).apply {
                confirmTask = {
                    Log.e("xiaoming", "提现成功弹窗-回调：$closeListener")
                    closeListener?.onResult(2)
                    if (AdSwitchConfig.instance.cpad_switch_gbdz == 1) {
                        val presenter = InterFullSinglePresenter.get(requireActivity())
                        presenter.showAd(1011, null, requireActivity())
                    }
                    dismissDialog()
                }
            })
            .show()
    }

    fun showExpDialog() {
        // Shows the bean's result_exp text, or "" when there is none. Confirming reports result 1
        // and dismisses.
        val lotteryData = mViewModel.beanLiveData.value
        if (activity == null) return
        XPopup.Builder(activity!!)
            .asCustom(NineLotteryExpDialog(activity!!, lotteryData?.result_exp ?: "") {
                closeListener?.onResult(1)
                dismissDialog()
            }).show()
    }

    // The captcha check comes before the phone check. Returning true means a check has started;
    // its result clears the flag and calls verifyAndWithdraw again, which repeats until both flags
    // are false.
    private fun verifyIfRequired(): Boolean {
        val tixian = mViewModel.beanLiveData.value?.tixian
        if (tixian?.isVerifyCaptcha == true) {
            mViewModel.verifyCaptcha(requireActivity(), tixian.captchaId, tixian.verifyMode)
            return true
        }
        if (tixian?.isVerifyPhone == true) {
            mViewModel.verifyPhone(requireActivity())
            return true
        }
        return false
    }

    private fun showPayBindDialog() {
        if (activity == null) return
        if (popupView != null && popupView!!.isShow()) {
            popupView?.dismiss()
        }
        // Choice 2 records the start time and binds Alipay; any other choice binds WeChat. The
        // cancel callback clears loading and reloads under the usual condition.
        popupView = XPopup.Builder(activity!!).asCustom(PayBindDialog(activity!!, withdrawType, {
            if (it == 2) {
                bindTime = TimeUtils.now()
                mViewModel.bindAlipay()
            } else {
                mViewModel.bindWechat(EventCode.WECHAT)
            }
        }, {
            setLoadingState(false)
            if (sourceType == 1 || mViewModel.beanLiveData.value?.remainNum == 0) {
                reloadData(Any())
            }
        }))
        popupView?.show()
    }

    private fun verifyAndWithdraw() {
        // Closes the lottery dialog first, then runs YiDun verification. An explicit bindWx ==
        // false shows the unbound dialog instead of submitting.
        dismissOnStart = true
        dialog?.dismiss()
        mViewModel.verifyYiDun(requireActivity(), object : YiDunAuthUtil.VerifyCallback {
            override fun onVerified() {
                val tixian = mViewModel.beanLiveData.value?.tixian
                if (tixian?.bindWx == false) {
                    showUnLoginDialog(1)
                    return
                }
                if (!verifyIfRequired()) {
                    withdrawType = 1
                    mViewModel.submitWithdraw(tixian?.money.toString(), tixian?.withdrawId.toString(), tixian?.type.toString(), "2", withdrawType.toString())
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("xiaoming", "nine-授权成功-requestCode:$requestCode")
        // Both values must be non-empty before they are posted; otherwise an empty list is posted.
        if (requestCode == NineLotteryViewModel.PHONE_PERMISSION) {
            Log.e("xiaoming", "授权成功-1009")
            YiDunAuthUtil.getInstance().fetchVerifyParams { token, accessToken ->
                val list = ArrayList<String>()
                if (token.isEmpty() || accessToken.isEmpty()) {
                    mViewModel.verifyParamsEvent.value = list
                    return@fetchVerifyParams
                }
                list.add(token)
                list.add(accessToken)
                mViewModel.verifyParamsEvent.value = list
            }
        }
    }

    private fun showUnLoginDialog(type: Int) {
        activity?.let {
            // Outside taps and the back key are disabled, so the user must pick. State 0 reloads,
            // and state 1 starts WeChat binding.
            XPopup.Builder(it).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(WithdrawUnLoginDialog(it, type) { state ->
                when (state) {
                    0 -> {
                        reloadData(Any())
                    }
                    1 -> {
                        mViewModel.bindWechat(EventCode.WECHAT)
                    }
                }
            }).show()
        }
    }

    // onDismiss has an empty default, so implementers only need onResult.
    interface CloseListener {
        fun onDismiss() {}

        fun onResult(type: Int)
    }

    // These statics are shared by all instances. A new create() call also changes what an existing
    // instance reads.
    companion object {
        private var TAG = "NineLotteryFragment"
        private var instance: NineLotteryFragment? = null
        var goType: Int? = 0
        var sourceType: Int? = 0
            private set
        private var taskId: String = ""

        /**
         * @param taskIdValue 任务id
         */
        @JvmStatic
        fun create(
            sourceTypeValue: Int? = 0,
            goTypeValue: Int? = 0,
            closeFlag: Boolean = false,
            taskIdValue: String = ""
        ): NineLotteryFragment {
            // Overwrites the shared configuration and stores a fresh fragment as the instance that
            // show() uses.
            if (sourceType != sourceTypeValue) {
                sourceType = sourceTypeValue
            }
            goType = goTypeValue
            setCloseFlag(closeFlag)
            taskId = taskIdValue
            Log.e("xiaoming", "新建的go_type：$goType")
            instance = NineLotteryFragment()
            return instance!!
        }

        fun setCloseFlag(value: Boolean) {
        }
    }
}
