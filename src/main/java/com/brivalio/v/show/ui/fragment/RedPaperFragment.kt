/*
 * Runs a red-packet withdrawal screen: a three-column grid of withdrawal amounts, a WeChat or
 * Alipay choice, and a withdraw flow with several gates. Server data arrives through
 * appViewModel.redPaperResult, which copies the first entry into the fragment's fields; grid
 * clicks overwrite the same fields, so they follow the current pick. A withdraw click first checks
 * the unlock state, the balance and the daily count, then the account binding, then
 * handleWithdraw's video-count, captcha and phone steps, and last requestWithdraw. Captcha, login
 * and reward-ad results come back later through LiveData observers and EventBus, and these
 * re-enter the flow.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.app.AppConfig
import com.garrilix.common.app.appViewModel
import com.garrilix.common.dialog.VerifyDialog
import com.garrilix.common.event.EventCode
import com.garrilix.common.event.RewardEvent
import com.garrilix.common.model.videoshow.RedPaperModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import com.lxj.xpopup.XPopup
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.RedPaperAdapter
import com.brivalio.v.show.databinding.FragmentRedPaperBinding
import com.brivalio.v.show.ui.dialog.AddWithDrawNumDialog
import com.brivalio.v.show.viewmodel.RedPaperViewModel

import me.hgj.jetpackmvvm.ext.view.gone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AccountHelper
import unnamed.AdCallback
import unnamed.AdLoader
import unnamed.AdParams
import unnamed.AdRequest
import unnamed.AdSwitchConfig
import unnamed.AlipayAuthHelper
import unnamed.EventTracker
import unnamed.Logger
import unnamed.PreferenceStore
import unnamed.RewardAdManager
import unnamed.ToastMessenger

class RedPaperFragment : BaseDbFragment<RedPaperViewModel, FragmentRedPaperBinding>() {

    /** 适配器（懒加载） */
    private val redPaperAdapter by lazy { RedPaperAdapter() }

    /** 用户选中的提现项 */
    private var selectedGold: RedPaperModel.Result.LList.UserGold? = null

    /** 提现方式 ID / 类型（random / 普通） */
    private var withdrawId = ""
    /**
     * Only the value "random" changes the request; requestWithdraw sends an empty deposit type for
     * any other value.
     */
    private var withdrawType = ""

    /** 提现金额（元），对比可提现红包金额使用 */
    private var money = 0.0

    /** 提现次数剩余（>0 才允许提现），由后台 payNum1 字段控制 */
    private var payNum = 0

    /** 可提现红包金额（元），由后台 goldToYuan 字段下发 */
    private var goldToYuan = 0.0

    /** 选中提现项的说明文字 */
    private var explText = ""

    /** 易盾 captcha 配置：ID / 模式（INTELLIGENT_NO_SENSE / CAPTCHA） */
    private var captchaId = ""
    /**
     * startCaptcha picks the visible captcha mode only for "MODE_CAPTCHA"; any other value picks
     * intelligent no-sense mode.
     */
    private var verifyMode = ""

    /** 是否需要易盾人机验证 */
    private var verifyCaptcha = false

    /** 是否需要手机号验证 */
    private var verifyPhone = false

    /** 上一次选中的金额是否低于 0.3 元 */
    private var belowThreshold = false

    /** 今日已观看的视频数 */
    private var dayVideo = 0

    /** 提现需要观看的视频数 */
    private var needVideo = 0

    /** 用开关记录是否已经弹过登录弹窗，避免反复弹 */
    private var popupShown = false

    /** 防止重复下发相同的 userGoldList 导致重复渲染 */
    private var lastGoldList = ""

    /** 后台下发的 sjtxToday 标识 */
    private var sjtxToday = false

    /** 观看视频次数提示弹窗 */
    private var withDrawDialog: AddWithDrawNumDialog? = null

    /** READ_PHONE_STATE 权限请求 */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /** 易盾验证码 SDK 回调 */
    private var captchaListener: CaptchaListener? = null

    /**
     * Used only as the Logger tag in the captcha callbacks.
     */
    private val tag = "RedPaperFragment"

    /** ========== viewModel 观察器 ========== */

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        // Server answer to the captcha token sent from onValidate. On success the flow continues
        // with the phone step when the selected item needs it, so a captcha check can be followed
        // by a phone check.
        mViewModel.verifyResult().observe(viewLifecycleOwner) {
            if (it.result == true) {
                if (verifyPhone) requestPhonePermission() else requestWithdraw()
            } else {
                ToastMessenger.show("验证失败")
            }
        }
        appViewModel.redPaperResult.observeInFragment(this) {
            if (isFragmentDestroy()) {
                return@observeInFragment
            }
            // An empty list leaves every field unchanged, lastGoldList included, so the previous
            // selection stays.
            if (it.lList.userGoldList.isNotEmpty()) {
                mViewModel.run {
                    verifyCaptcha = it.isVerifyCaptcha
                    rateText.value = it.goldToYuan
                    goldToYuan = it.goldToYuan.toDouble()
                    equivalentText.value = "≈" + it.userGoldNum + "个"
                    goldRuleUrl.value = it.glGuiZeUrl
                    todayWithdrawText.value = "今日已有" + it.tiXianTaDayNum + "人提现"
                    sjtxSwitch.value = it.sjtxSwitch
                    // sjtxTodayLive latches. Once it is true, from the server or from a
                    // WITHDRAW_UNLOCK event, a later false from the server does not reset it. The
                    // plain sjtxToday field below follows every update.
                    if (sjtxTodayLive().value != true) sjtxTodayLive().value = it.sjtxToday

                    sjtxToday = it.sjtxToday
                    payNum = it.payNum1

                    // Compares string forms of the lists, so only a changed list resets the
                    // selection to the first item; an identical refresh keeps the user's pick.
                    // requestWithdraw clears lastGoldList, so the result after a withdrawal always
                    // re-renders.
                    if (lastGoldList != it.lList.userGoldList.toString()) {
                        lastGoldList = it.lList.userGoldList.toString()
                        redPaperAdapter.setList(it.lList.userGoldList)
                        // Index 0 exists because the empty case was filtered out above.
                        redPaperAdapter.data[0].select = true
                        redPaperAdapter.notifyDataSetChanged()

                        selectedGold = it.lList.userGoldList[0]
                        withdrawId = it.lList.userGoldList[0].withdrawId
                        withdrawType = it.lList.userGoldList[0].type
                        money = it.lList.userGoldList[0].money
                        showMoney().value = it.lList.userGoldList[0].showMoney
                        explText = it.lList.userGoldList[0].explText
                        // The flag is an integer; only 1 turns on phone verification.
                        verifyPhone = it.lList.userGoldList[0].isVerifyPhone == 1
                        captchaId = it.lList.userGoldList[0].captchaId
                        verifyMode = it.lList.userGoldList[0].verifyMode
                        // Unlike a grid click, a new list overwrites dayVideo even when the count
                        // goes down.
                        dayVideo = it.lList.userGoldList[0].dayVideo
                        needVideo = it.lList.userGoldList[0].needVideo

                        // updateWithdrawButton reads showMoney and explText, so it must run after
                        // both are assigned.
                        updateWithdrawButton()
                        updateLowMoneyState(it.lList.userGoldList[0].money)
                    }
                }
            }
        }
        appViewModel.wechatAuthCode.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            val appId = "YOUR_WECHAT_APP_ID"
            val appSecret = "YOUR_WECHAT_APP_SECRET"
            // Hands the WeChat auth code from appViewModel to the view model's login with the
            // authorization_code grant type.
            mViewModel.wechatLogin(appId, appSecret, it, "authorization_code")
        }
        mViewModel.openUrlEvent.observe(viewLifecycleOwner) {
            if (isFragmentDestroy()) return@observe
            // openUrlEvent follows mViewModel.startAlipayAuth from onWithdrawClick; its value goes
            // to AccountHelper to open Alipay authorization.
            AccountHelper.getInstance().startAlipayAuth(it, activity)
        }
        appViewModel.authResult.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            // Passes the returned openId, unionId and nickName to the server binding call.
            mViewModel.submitAuth(it.openId, it.unionId, it.nickName)
        }
        appViewModel.yiDunAuth.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            mViewModel.submitYiDunToken(it.token, it.accessToken)
        }
        appViewModel.redPaperRefresh.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            // True resumes the withdrawal only if requestPhonePermission stored
            // IS_RED_PAPER_WITH_DRAW before login; false shows the RewardAdManager popup instead.
            if (it == true) {
                // 登录回来后如果是从"提现按钮触发登录"返回，继续走提现流程
                if (PreferenceStore.getBoolean("IS_RED_PAPER_WITH_DRAW")) {
                    requestWithdraw()
                }
            } else {
                RewardAdManager.get().show(mActivity, false)
            }
        }
    }

    override fun initData() {
        // The guard keeps one listener over repeated initData calls. startCaptcha passes this
        // field, so initData must run before any captcha starts.
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onClose(closeType: Captcha.CloseType) {
                    when (closeType) {
                        Captcha.CloseType.USER_CLOSE ->
                            Logger.log(tag, "YiDunVerify onClose 用户关闭验证码 ")
                        Captcha.CloseType.VERIFY_SUCCESS_CLOSE ->
                            Logger.log(tag, "YiDunVerify onClose 校验通过，流程自动关闭 ")
                        Captcha.CloseType.TIP_CLOSE ->
                            Logger.log(tag, "YiDunVerify onClose loading关闭")
                        else -> {}
                    }
                }

                override fun onError(code: Int, msg: String) {
                    Logger.log(tag, "YiDunVerify code = $code msg = $msg")
                }

                override fun onReady() {
                    Logger.log(tag, "YiDunVerify onReady")
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    Logger.log(tag, "YiDunVerify result = $result validate = $validate msg = $msg")
                    // The validate string goes to the server with the current captchaId whatever
                    // it holds; the decision comes back in the verifyResult observer. The check
                    // below only picks the log line and the toast.
                    mViewModel.verifyCaptcha(validate, captchaId)
                    if (!TextUtils.isEmpty(validate)) {
                        Logger.log(tag, "YiDunVerify 验证成功 ")
                    } else {
                        Logger.log(tag, "YiDunVerify 验证失败 ")
                        ToastMessenger.show("验证失败")
                    }
                }
            }
        }
    }

    // ================ View 初始化 ================

    override fun initView(savedInstanceState: Bundle?) {
        // The layout's data binding calls the handler methods and reads the view model's LiveData
        // fields.
        mDatabind.click = WithdrawClickHandler()
        mDatabind.vm = mViewModel
        // The guard stops a second registration when the view is rebuilt for the same instance;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The callback runs on grant and on denial alike: a denial only shows a warning, and
        // prepare is still called.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (!it) ToastMessenger.showWarning("缺少该权限可能导致一键验证失败!")
            showLoginPopup(true, true)
        }

        // 已有 READ_PHONE_STATE 权限时直接调用
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // With the permission already granted, the popup is shown once at view creation, and
            // popupShown is set so it is not shown again.
            showLoginPopup(false, false)
        }

        setupRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        mDatabind.rvRedPaper.setupRecyclerView(
            GridLayoutManager(context, 3),
            redPaperAdapter,
            false
        )
        // A click copies the item into the same fields the server observer fills, refreshes the
        // button and the low-money state, then moves the select flag to this item.
        redPaperAdapter.setOnItemClickListener { _, _, position ->
            val list = redPaperAdapter.data
            selectedGold = list[position]
            withdrawId = list[position].withdrawId
            withdrawType = list[position].type
            money = list[position].money
            mViewModel.showMoney().value = list[position].showMoney
            explText = list[position].explText
            verifyPhone = list[position].isVerifyPhone == 1
            captchaId = list[position].captchaId
            verifyMode = list[position].verifyMode

            // dayVideo only grows on a click. With a current value of 2, an item reporting 1
            // leaves 2 and one reporting 5 gives 5, so counts added by VIDEO_WATCHED survive a
            // change of item.
            if (dayVideo <= list[position].dayVideo) {
                dayVideo = list[position].dayVideo
            }
            needVideo = list[position].needVideo

            updateWithdrawButton()
            updateLowMoneyState(list[position].money)

            list.forEach { it.select = false }
            list[position].select = true
            redPaperAdapter.notifyDataSetChanged()
        }
    }

    /** 销毁时注销 EventBus */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    // ================ Step 登录 / 授权 ================

    /**
     * 点击"去提现"后的校验：观看视频数 → 人机验证 → 手机号验证 → 发起提现。
     */
    private fun handleWithdraw() {
        // needVideo 0 turns the check off. Otherwise integer division decides: with dayVideo 2 and
        // needVideo 3, 2/3 is 0, so the progress dialog shows; 3/3 is 1, so the flow passes.
        if (needVideo != 0 && dayVideo / needVideo < 1) {
            // 还没看够广告视频数
            activity?.let { ctx ->
                val dialog = AddWithDrawNumDialog(ctx, dayVideo, needVideo)
                // Kept so VIDEO_WATCHED events can update the open dialog's progress.
                withDrawDialog = dialog
                XPopup.Builder(ctx)
                    .isDestroyOnDismiss(true)
                    .asCustom(dialog)
                    .show()
            }
            return
        }
        // Captcha takes priority over phone. A big item first shows the explanation dialog (2 for
        // captcha, 1 for phone), other items go straight to the step, and items needing neither
        // withdraw at once.
        if (verifyCaptcha && !TextUtils.isEmpty(captchaId) && selectedGold?.isBig == true) {
            showVerifyDialog(2)
        } else if (verifyCaptcha && !TextUtils.isEmpty(captchaId)) {
            startCaptcha()
        } else if (verifyPhone && selectedGold?.isBig == true) {
            showVerifyDialog(1)
        } else if (verifyPhone) {
            requestPhonePermission()
        } else {
            requestWithdraw()
        }
    }

    private fun requestPhonePermission() {
        activity?.let { ctx ->
            PreferenceStore.putBoolean("IS_RED_PAPER_WITH_DRAW", true)
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                showLoginPopup(true, true)
            } else {
                permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
            }
        }
    }


    // ================ Step 触发器 ================

    private fun showRewardAd(type: Int) {
        // Returns without loading when the fragment has no context.
        val activity = context as Activity? ?: return
        val presenter = BestInterFullRewardAdPresenter.get(activity)
        // 16000 must match the type check in onDpRewardEvent, or the ad's events are ignored.
        AdRequest(activity, 16000).apply {
            setPosition(type, "", "")
            setListener(null)
        }.also {
            presenter.load(activity, it.params(), AdCallback(it))
        }
    }

    // ================ 状态变更方法 ================

    /**
     * 金额低于 0.3 元时取消微信选中并将 moneyEnough 置为 false；
     * 金额回到 0.3 元及以上时将 moneyEnough 置为 true，若之前低于门槛则保持微信未选中。
     */
    private fun updateLowMoneyState(money: Double) {
        // Example: picking 0.2 turns WeChat off, sets moneyEnough false and sets the flag. Picking
        // 0.5 next forces WeChat off once more, sets moneyEnough true and clears the flag. Picking
        // 1.0 after that leaves the WeChat choice alone.
        if (money < 0.3) {
            mViewModel.wechatWithdraw.value = false
            mViewModel.moneyEnough.value = false
            belowThreshold = true
        } else {
            if (belowThreshold) mViewModel.wechatWithdraw.value = false
            mViewModel.moneyEnough.value = true
            belowThreshold = false
        }
    }

    private fun updateWithdrawButton() {
        // A false showMoney means the item is locked. The "明日登录解锁" text is shown as it is, which
        // matches the toast branch in onWithdrawClick; any other text gives the generic unlock
        // label.
        if (mViewModel.showMoney().value == false) {
            mViewModel.actionText.value =
                if (explText == "明日登录解锁") explText else "立即解锁提现"
        } else {
            mViewModel.actionText.value = "去提现"
        }
    }

    // ================ 网络请求 ================

    private fun requestWithdraw() {
        // Sends 1 only when WeChat is chosen; a false or null value sends 2.
        val payType = if (mViewModel.wechatWithdraw.value == true) 1 else 2
        val depositType = if (withdrawType == "random") "random" else ""
        mViewModel.withdraw("1", withdrawId, payType.toString(), depositType)
        // Clearing this forces the next redPaperResult to re-render and select the first item
        // again.
        lastGoldList = ""
    }

    private fun startCaptcha() {
        // A new configuration is built on each call with the current captchaId and mode, a 10000
        // ms timeout and debug set from AppConfig.
        val config = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .mode(
                if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA
                else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE
            )
            .listener(captchaListener)
            .size("small")
            .timeout(10000)
            .debug(AppConfig.isDebug())
            .build(mActivity)
        // validate starts the check; the outcome arrives in captchaListener.onValidate.
        val captcha = Captcha.getInstance().init(config)
        captcha.validate()
    }

    /**
     * On the verify button, type 2 starts the captcha; any other type goes to the phone-permission
     * step.
     */
    private fun showVerifyDialog(type: Int) {
        if (isFragmentDestroy()) return
        val dialog = VerifyDialog(mActivity, true)
        dialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(mActivity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val btnVerify = view.findViewById<Button>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        val flAdContainer = view.findViewById<FrameLayout>(R.id.fl_ad_container)   // 底部广告容器
        // The bottom ad loads only when its switch is on; otherwise the container is hidden.
        if (AdSwitchConfig.instance.isDialog_bottom_ad_switch()) {
            AdLoader.loadAd(mActivity, flAdContainer, AdParams(scene = "安全验证弹窗底部"))
        }else {
            flAdContainer.gone()
        }
        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        // The explanation text is HTML from the latest red-paper result.
        tvMsg.text = Html.fromHtml(appViewModel.redPaperResult.value?.yzsm, Html.FROM_HTML_MODE_COMPACT)
        btnVerify.setOnClickListener {
            dialog.dismiss()
            if (type == 2) startCaptcha() else requestPhonePermission()
        }
        closeIv.setOnClickListener { dialog.dismiss() }
        dialog.setView(view)
        if (!dialog.isShowing) dialog.show()
    }

    /** isReady=true 时调用 prepare；否则仅在尚未弹出过时调用 show，并记录已弹出 */
    private fun showLoginPopup(isReady: Boolean, isSure: Boolean) {
        val activity = this.activity ?: return
        // True calls prepare on every call; false shows the popup at most once per fragment
        // instance, because popupShown stays set.
        if (isReady) {
            RewardAdManager.get().prepare(activity)
        } else if (!popupShown) {
            RewardAdManager.get().show(activity, isSure)
            popupShown = true
        }
    }

    // ================ 事件总线 ================

    /**
     * 收到奖励广告事件（type 为 16000）：
     *  - WITHDRAW_UNLOCK → 标记今日已解锁，并通知 loginRefresh
     *  - VIDEO_WATCHED → 已看视频数加一，刷新提示弹窗
     *  - LOGIN_POPUP → 通知 loginPopup
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDpRewardEvent(dpRewardEvent: RewardEvent) {
        if (isFragmentDestroy()) return
        // Only events with type 16000 pass, the same value showRewardAd puts on its AdRequest.
        if (dpRewardEvent.type != 16000) return
        when (dpRewardEvent.code) {
            EventCode.WITHDRAW_UNLOCK -> {   //解锁成功刷新
                // Latches the unlock state for today and asks the app view model to refresh the
                // login state.
                mViewModel.sjtxTodayLive().value = true
                appViewModel.loginRefresh.value = true
            }

            EventCode.VIDEO_WATCHED -> {  //观看视频刷新
                // The next handleWithdraw uses the new count; the dialog, if one was created,
                // shows it at once.
                dayVideo++
                withDrawDialog?.updateProgress(dayVideo, needVideo)
            }

            EventCode.LOGIN_POPUP -> {
                appViewModel.loginPopup.value = true
            }
        }

    }

    /** ========== 点击事件 Handler ========== */
    inner class WithdrawClickHandler {
        fun selectWechat() {
            mViewModel.wechatWithdraw.value = true
        }

        fun selectAlipay() {
            mViewModel.wechatWithdraw.value = false
        }

        fun onRewardTipClick() {
            // Only offered while the last server value says the withdrawal has not been unlocked
            // today.
            if (!sjtxToday) {
                showRewardAd(EventCode.LOGIN_POPUP)
            }
        }

        fun onWithdrawClick() {
            // Nothing happens until a server list has set a selected item.
            if (TextUtils.isEmpty(withdrawId)) return
            EventTracker.getInstance().track(AppConfig.appContext, "hongbaodrawout_click")
            // A locked item either shows the unlock-tomorrow message or plays a reward ad; the
            // WITHDRAW_UNLOCK event then latches the unlocked state.
            if (mViewModel.showMoney().value == false) {
                if (explText == "明日登录解锁") {
                    ToastMessenger.show(explText)
                } else {
                    showRewardAd(EventCode.WITHDRAW_UNLOCK)
                }
                return
            }
            // Both values are in yuan: picking 1.0 with 0.8 available shows the shortfall toast.
            if (money > goldToYuan) {
                ToastMessenger.show("红包不足")
                return
            }
            // payNum is refreshed from payNum1 on every server update.
            if (payNum <= 0) {
                ToastMessenger.show("今日付款次数超过限制，请明日再来！")
                return
            }
            // Runs on every click that passes the checks above, before the payment-channel branch.
            RewardAdManager.get().show(mActivity, false)
            // 用户选择微信提现：未绑定时先走微信登录流程
            if (mViewModel.wechatWithdraw.value == true) {
                // The account counts as bound when either the stored flag or the live success
                // value says so.
                if (PreferenceStore.getBoolean("IS_SUCCESS_WECHAT") || appViewModel.wechatSuccess.value == true) {
                    handleWithdraw()
                } else {
                    AlipayAuthHelper.getInstance().login(activity)
                }
            } else {
                // 支付宝未绑定时先请求支付宝授权
                if (PreferenceStore.getBoolean("IS_SUCCESS_ALIPAY") || appViewModel.alipaySuccess.value == true) {
                    handleWithdraw()
                } else {
                    mViewModel.startAlipayAuth()
                }
            }
        }
    }
}
