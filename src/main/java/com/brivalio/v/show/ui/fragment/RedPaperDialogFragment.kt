/*
 * Shows a withdrawal screen for one of two balances, picked by the "TYPE" argument, and lists the
 * withdrawable amounts in a three-column grid. The picked item's id, amount and verification
 * settings are copied into fragment fields. Data comes from the shared appViewModel's
 * redPaperResult, read once in initData and pushed again through the createObserver observer, and
 * bindResult preselects the first item. A withdraw click passes amount, video-count and
 * daily-payment checks, then payment authorization, then handleWithdraw, which routes to captcha,
 * phone permission or a direct request. Verification results come back through verifyResult, and
 * EventBus reward events raise the watched-video count that gates withdrawal.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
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
import com.brivalio.v.show.adapter.GoldCoinAdapter
import com.brivalio.v.show.adapter.RedPaperAdapter
import com.brivalio.v.show.databinding.FragmentRedPaperDialogBinding
import com.brivalio.v.show.ui.dialog.AddWithDrawNumDialog
import com.brivalio.v.show.viewmodel.RedPaperViewModel
import me.hgj.jetpackmvvm.ext.view.gone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountHelper
import unnamed.AdLoader
import unnamed.AdParams
import unnamed.AdSwitchConfig
import unnamed.AlipayAuthHelper
import unnamed.EventTracker
import unnamed.Logger
import unnamed.PreferenceStore
import unnamed.RewardAdManager
import unnamed.ToastMessenger

class RedPaperDialogFragment : BaseDbFragment<RedPaperViewModel, FragmentRedPaperDialogBinding>() {
    private var type: Int = 1//1为红包，2为金元宝
    /**
     * Id of the selected item; onWithdrawClick stops with "数据错误" while it is still empty, that is,
     * before any bind or item click.
     */
    private var withdrawId: String = ""
    private var withdrawType: String? = null
    private var explText: String? = null
    /**
     * Set from the selected item; updateWithdrawButton and onWithdrawClick compare it against
     * goldToYuanRate with the same strict greater-than test.
     */
    private var selectedMoney = 0.0
    private var goldToYuanRate = 0.0
    private var selectedGold: RedPaperModel.Result.LList.UserGold? = null
    private var selectedYb: RedPaperModel.Result.LList.UserYb? = null
    /**
     * The captcha id and verify mode are copied from the selected item and read by startCaptcha
     * when it builds the configuration.
     */
    private var captchaId: String = ""
    private var verifyPhone = false
    private var verifyMode: String = ""
    /**
     * Set from the result in bindResult; when true, handleWithdraw takes the captcha path before
     * it checks verifyPhone.
     */
    private var verifyCaptcha = false
    private var captchaListener: CaptchaListener? = null
    /**
     * Guards showAd: after the first non-closed show it stays true, and nothing in this class sets
     * it back, so later non-closed calls return early.
     */
    private var phonePermissionRequested = false
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Taken from payNum1 or payNum2 by type; zero or less stops the withdraw click with the
     * daily-limit toast.
     */
    private var payNum = 0
    private var withDrawDialog: AddWithDrawNumDialog? = null
    /**
     * Remembers that the last amount was under 0.3, so updateLowMoneyState can switch WeChat
     * withdrawal off once when the amount rises again.
     */
    private var lowMoneyFlag = false
    private val redPaperAdapter = RedPaperAdapter()
    private val goldCoinAdapter = GoldCoinAdapter()
    private var result: RedPaperModel.Result? = null
    private val TAG = "RedPaperDialogFragment"
    /**
     * Watched-video count and the count a red-packet item needs; onWithdrawClick uses integer
     * division of the two as a gate.
     */
    private var dayVideo = 0
    private var needVideo = 0

    companion object {
        /**
         * Stores the type under "TYPE" in the arguments, and initView reads it back from there.
         */
        fun create(type: Int): RedPaperDialogFragment {
            val fragment = RedPaperDialogFragment()
            val bundle = Bundle()
            bundle.putInt("TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 展示广告
     */
    private fun showAd(closed: Boolean, needWithdraw: Boolean) {
        // With closed true the reward ad is only prepared; otherwise it is shown at most once,
        // with phonePermissionRequested set after the show.
        val context = activity ?: return
        if (closed) {
            RewardAdManager.get().prepare(context)
        } else {
            if (phonePermissionRequested) return
            RewardAdManager.get().show(context, needWithdraw)
            phonePermissionRequested = true
        }
    }

    /**
     * 验证弹窗
     */
    private fun showVerifyDialog(type: Int) {
        // Builds a one-off verify dialog whose button leads to the captcha when type is 2 and to
        // the phone-permission step for any other value.
        if (isFragmentDestroy()) {
            return
        }
        val dialog = VerifyDialog(mActivity, true)
        dialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(mActivity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = view.findViewById<Button>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        val fl_ad_container = view.findViewById<FrameLayout>(R.id.fl_ad_container)
        // The bottom ad is loaded only when the dialog ad switch is on; otherwise its container is
        // hidden.
        if (AdSwitchConfig.instance.isDialog_bottom_ad_switch()) {
            //底部广告位
            AdLoader.loadAd(mActivity, fl_ad_container, AdParams(scene = "安全验证弹窗底部"))
        } else {
            fl_ad_container.gone()
        }
        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        // The HTML flag overload exists from API 24, so older devices get the text of yzsm
        // unparsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMsg.text = Html.fromHtml(result?.yzsm, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvMsg.text = result?.yzsm
        }
        // The dialog is dismissed before the next step starts, so the captcha or permission prompt
        // does not open on top of it.
        verifyBtn.setOnClickListener {
            dialog.dismiss()
            if (type == 2) {
                startCaptcha()
            } else {
                checkPhonePermission()
            }
        }
        closeIv.setOnClickListener { dialog.dismiss() }
        dialog.setView(view)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * 加载验证码（易盾）
     */
    private fun startCaptcha() {
        // A new configuration is built on every call from the current captchaId and verifyMode;
        // "MODE_CAPTCHA" selects the visible captcha, and any other value selects the no-sense
        // mode, with a 10000 ms timeout.
        val config = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .size("small")
            .mode(if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
            .listener(captchaListener)
            .timeout(10000)
            .debug(AppConfig.isDebug())
            .build(mActivity)
        val captcha = Captcha.getInstance().init(config)
        // The outcome arrives asynchronously in captchaListener.onValidate, which forwards the
        // token to mViewModel.verifyCaptcha.
        captcha.validate()
    }

    /**
     * 请求提现
     */
    private fun requestWithdraw() {
        // payType is "1" only when wechatWithdraw is true; false or unset sends "2".
        val payType = if (mViewModel.wechatWithdraw.value == true) "1" else "2"
        mViewModel.withdraw(type.toString(), withdrawId, payType, "")
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        super.createObserver()
        //刷新提现列表
        appViewModel.refreshWithdraw.observeInFragment(this, {
            //刷新后取消选中状态
            val redPaperSize = getRedPaperAdapter().data.size
            // Only the select flags and the views are reset; the fields filled from the earlier
            // pick keep their values.
            for (i in 0 until redPaperSize) {
                getRedPaperAdapter().data[i].select = false
            }
            val ybSize = getGoldCoinAdapter().data.size
            for (i in 0 until ybSize) {
                getGoldCoinAdapter().data[i].select = false
            }
            getRedPaperAdapter().notifyDataSetChanged()
            getGoldCoinAdapter().notifyDataSetChanged()
        })
        // Setting refreshWithdraw here fires the observer above, which clears both lists'
        // selections.
        appViewModel.depositSuccess.observeInFragment(this, {
            //充值成功后刷新提现列表
            appViewModel.refreshWithdraw.value = true
        })
        // Reached after captcha verification: success goes on to the phone-permission step when
        // the item needs it, or straight to the withdraw request.
        mViewModel.verifyResult().observe(viewLifecycleOwner, {
            if (it.result == true) {
                if (verifyPhone) {
                    checkPhonePermission()
                } else {
                    requestWithdraw()
                }
            } else {
                ToastMessenger.show("验证失败")
            }
        })
        // Exchanges the WeChat auth code through the view-model using the "authorization_code"
        // grant type.
        appViewModel.wechatAuthCode.observeInFragment(this, {
            if (isFragmentDestroy()) {
                return@observeInFragment
            }
            mViewModel.wechatLogin(
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET", it, "authorization_code"
            )
        })
        // The view-model's openUrlEvent, raised for the Alipay authorization flow, is handed to
        // AccountHelper together with the activity.
        mViewModel.openUrlEvent.observe(viewLifecycleOwner, {
            if (isFragmentDestroy()) {
                return@observe
            }
            AccountHelper.getInstance().startAlipayAuth(it, activity)
        })
        appViewModel.authResult.observeInFragment(this, Observer {
            if (isFragmentDestroy()) {
                return@Observer
            }
            mViewModel.submitAuth(it.authCode, it.openId, it.token)
        })
        appViewModel.yiDunAuth.observeInFragment(this, Observer {
            if (isFragmentDestroy()) {
                return@Observer
            }
            mViewModel.submitYiDunToken(it.token, it.accessToken)
        })
        //标记未设置时请求提现
        appViewModel.redPaperRefresh.observeInFragment(this, {
            // checkPhonePermission writes false to this flag before showing the ad, so a refresh
            // that arrives afterwards leads to requestWithdraw.
            if (!PreferenceStore.getBoolean("IS_RED_PAPER_WITH_DRAW")) {
                requestWithdraw()
            }
        })
        // Every new result replaces the cached one and rebinds the list, which resets the
        // selection to the first item.
        appViewModel.redPaperResult.observeInFragment(this, {
            if (isFragmentDestroy()) {
                return@observeInFragment
            }
            result = it
            result?.run { bindResult(this) }
        })
    }

    /**
     * 检查电话权限，没有就申请
     */
    private fun checkPhonePermission() {
        val context = this.activity ?: return
        // The flag is cleared before the permission check; both branches end in showAd(closed =
        // true) right away or from the launcher callback set in initView.
        PreferenceStore.putBoolean("IS_RED_PAPER_WITH_DRAW", false)
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 权限已被授予
            showAd(closed = true, needWithdraw = true)
        } else {
            // 权限被拒绝，申请权限
            permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * 绑定数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun bindResult(result: RedPaperModel.Result) {
        // Type 1 binds userGoldList to the red-packet adapter; any other type binds userYbList to
        // the gold-coin adapter. An empty list returns early and keeps all earlier state.
        if (type == 1) {
            if (result.lList.userGoldList.isEmpty()) {
                return
            }
            verifyCaptcha = result.isVerifyCaptcha
            mViewModel.rateText.value = result.goldToYuan
            goldToYuanRate = result.goldToYuan.toDouble()
            // In this branch rateText receives goldToYuan and equivalentText the userGoldNum
            // count; the other branch swaps these, with userYbNum as rate text and ybToYuan as
            // equivalent.
            mViewModel.equivalentText.value = "≈${result.userGoldNum}个"
            mViewModel.goldRuleUrl.value = result.glGuiZeUrl
            mViewModel.todayWithdrawText.value = "今日已有${result.tiXianTaDayNum}人提现"
            mViewModel.sjtxSwitch.value = result.sjtxSwitch
            // sjtxToday is copied only while the live value is not true, so once true it stays
            // true across rebinds.
            if (mViewModel.sjtxTodayLive().value != true) {
                mViewModel.sjtxTodayLive().value = result.sjtxToday
            }
            payNum = result.payNum1
            val adapter = getRedPaperAdapter()
            adapter.setList(result.lList.userGoldList)
            // Index 0 exists because of the empty check above; the first item is preselected and
            // its fields copied, just as a click on it would do.
            adapter.data[0].select = true
            adapter.notifyDataSetChanged()//渲染View；
            selectedGold = result.lList.userGoldList[0]
            withdrawId = result.lList.userGoldList[0].withdrawId
            withdrawType = result.lList.userGoldList[0].type
            selectedMoney = result.lList.userGoldList[0].money
            mViewModel.showMoney().value = result.lList.userGoldList[0].showMoney
            explText = result.lList.userGoldList[0].explText
            verifyPhone = result.lList.userGoldList[0].isVerifyPhone == 1
            captchaId = result.lList.userGoldList[0].captchaId
            verifyMode = result.lList.userGoldList[0].verifyMode
            // Unlike the item click, which keeps the larger count, a bind overwrites dayVideo with
            // the first item's value.
            dayVideo = result.lList.userGoldList[0].dayVideo
            needVideo = result.lList.userGoldList[0].needVideo
            updateWithdrawButton()
            updateLowMoneyState(result.lList.userGoldList[0].money)
        } else {
            if (result.lList.userYbList.isEmpty()) {
                return
            }
            // The gold-coin branch leaves dayVideo, needVideo, withdrawType, explText and
            // showMoney untouched.
            verifyCaptcha = result.isVerifyCaptcha
            mViewModel.rateText.value = result.userYbNum
            mViewModel.equivalentText.value = "≈${result.ybToYuan}元"
            mViewModel.ybRuleUrl.value = result.ybGuiZeUrl
            goldToYuanRate = result.ybToYuan.toDouble()
            payNum = result.payNum2
            val adapter = getGoldCoinAdapter()
            adapter.setList(result.lList.userYbList)
            adapter.data[0].select = true
            adapter.notifyDataSetChanged()//渲染View
            selectedYb = result.lList.userYbList[0]
            withdrawId = result.lList.userYbList[0].id.toString()
            selectedMoney = result.lList.userYbList[0].money
            captchaId = result.lList.userYbList[0].captchaId
            verifyMode = result.lList.userYbList[0].verifyMode
            verifyPhone = result.lList.userYbList[0].isVerifyPhone == 1
            updateWithdrawButton()
            updateLowMoneyState(result.lList.userYbList[0].money)
        }
    }

    /**
     * 按所选金额切换按钮状态和文字
     */
    private fun updateWithdrawButton() {
        // Example: rate 1.0 and selected 2.0 give canWithdraw true with "立即赚钱"; selected 0.5, or
        // exactly 1.0, gives false with "去提现".
        if (selectedMoney > goldToYuanRate) {
            mViewModel.canWithdraw.value = true
            mViewModel.actionText.value = "立即赚钱"
        } else {
            mViewModel.canWithdraw.value = false
            mViewModel.actionText.value = "去提现"
        }
    }

    /**
     * 金额小于0.3时关闭微信提现
     */
    private fun updateLowMoneyState(money: Double) {
        // Example: 0.2 turns WeChat off, sets moneyEnough false and sets the flag; a next pick of
        // 0.5 forces WeChat off once more and clears the flag; a later 0.8 leaves the user's
        // choice alone.
        if (money < 0.3) {
            mViewModel.wechatWithdraw.value = false
            mViewModel.moneyEnough.value = false
            lowMoneyFlag = true
        } else {
            if (lowMoneyFlag) {
                mViewModel.wechatWithdraw.value = false
            }
            mViewModel.moneyEnough.value = true
            lowMoneyFlag = false
        }
    }

    override fun initData() {
        // Binds whatever result the shared model already holds, so the list fills even if no new
        // value is posted while this fragment is shown.
        result = appViewModel.redPaperResult.value
        result?.run { bindResult(this) }
        // Created once and reused: every startCaptcha call passes this same listener to the
        // captcha configuration.
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onReady() {
                    Logger.log(TAG, "YiDunVerify onReady")
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    Logger.log(TAG, "YiDunVerify result = $result validate = $validate msg = $msg")
                    // The token is sent for server-side verification even when it is empty; the
                    // empty case also shows the failure toast here.
                    mViewModel.verifyCaptcha(validate, captchaId)
                    if (!TextUtils.isEmpty(validate)) {
                        Logger.log(TAG, "YiDunVerify 验证成功 ")
                    } else {
                        Logger.log(TAG, "YiDunVerify 验证失败 ")
                        ToastMessenger.show("验证失败")
                    }
                }

                override fun onError(code: Int, msg: String) {
                    Logger.log(TAG, "YiDunVerify code = $code msg = $msg")
                }

                // Every close type only logs; the withdraw flow continues only through
                // verifyResult.
                override fun onClose(closeType: Captcha.CloseType) {
                    when (closeType) {
                        Captcha.CloseType.USER_CLOSE -> {
                            Logger.log(
                                TAG,
                                "YiDunVerify onClose 用户关闭验证码 "
                            )
                            return
                        }
                        Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> {
                            Logger.log(
                                TAG,
                                "YiDunVerify onClose 校验通过，流程自动关闭 "
                            )
                            return
                        }
                        Captcha.CloseType.TIP_CLOSE -> {
                            Logger.log(
                                TAG,
                                "YiDunVerify onClose loading关闭"
                            )
                            return
                        }
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration is guarded against a second register and undone in onDestroy; events arrive
        // in onDpRewardEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mDatabind.click = ClickHandler()
        mDatabind.vm = mViewModel
        val bundle = arguments
        if (bundle != null) {
            // A bundle without the key yields 0, which takes the gold-coin branch below; with no
            // bundle at all, type stays 1.
            type = bundle.getInt("TYPE")
        }
        if (type == 1) {
            //初始化红包提现列表
            initRedPaperList()
            mViewModel.titleText.value = "红包余额(元)"
        } else {
            //初始化金元宝提现列表
            initGoldCoinList()
            mViewModel.titleText.value = "金元宝余额(个)"
        }
        // Registered here during view setup, because checkPhonePermission and the verify dialog
        // launch it later and it must exist before then.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (!isGranted) ToastMessenger.showWarning("缺少该权限可能导致一键验证失败!")
                showAd(closed = true, needWithdraw = true)
            }
        val permissionGranted = ContextCompat.checkSelfPermission(
            mActivity,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
        // With the permission already granted, the reward ad is shown once on open without a
        // withdraw; that sets phonePermissionRequested and blocks later non-closed shows.
        if (permissionGranted) showAd(closed = false, needWithdraw = false)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 初始化红包提现列表
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRedPaperList() {
        // Both list types share rvRedPaper; initView attaches only the adapter that matches type.
        mDatabind.rvRedPaper.setupRecyclerView(
            GridLayoutManager(context, 3),
            getRedPaperAdapter(),
            false
        )
        val adapter = getRedPaperAdapter()
        // Each click copies the tapped item's withdraw fields into the fragment, refreshes the
        // button and low-money state, then keeps exactly one item selected.
        adapter.setOnItemClickListener { _, _, position ->
            val currentData = adapter.data
            selectedGold = currentData[position]
            withdrawId = currentData[position].withdrawId
            withdrawType = currentData[position].type
            selectedMoney = currentData[position].money
            mViewModel.showMoney().value = currentData[position].showMoney
            explText = currentData[position].explText
            verifyPhone = currentData[position].isVerifyPhone == 1
            captchaId = currentData[position].captchaId
            verifyMode = currentData[position].verifyMode
            //旧的累计数赋值给新的
            if (dayVideo <= currentData[position].dayVideo) {
                dayVideo = currentData[position].dayVideo
            }
            needVideo = currentData[position].needVideo
            updateWithdrawButton()
            updateLowMoneyState(currentData[position].money)
            for (item in currentData) {
                item.select = false
            }
            currentData[position].select = true
            adapter.notifyDataSetChanged()//渲染View
        }
    }

    /**
     * 初始化金元宝提现列表
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initGoldCoinList() {
        mDatabind.rvRedPaper.setupRecyclerView(
            GridLayoutManager(context, 3),
            getGoldCoinAdapter(),
            false
        )
        val adapter = getGoldCoinAdapter()
        // Unlike the red-packet list, a click here leaves dayVideo, needVideo, withdrawType and
        // explText unchanged.
        adapter.setOnItemClickListener { _, _, position ->
            val currentData = adapter.data
            selectedYb = currentData[position]
            withdrawId = currentData[position].id.toString()
            selectedMoney = currentData[position].money
            captchaId = currentData[position].captchaId
            verifyMode = currentData[position].verifyMode
            verifyPhone = currentData[position].isVerifyPhone == 1
            updateWithdrawButton()
            updateLowMoneyState(currentData[position].money)
            for (item in currentData) {
                item.select = false
            }
            currentData[position].select = true
            adapter.notifyDataSetChanged()//渲染View
        }
    }

    private fun getRedPaperAdapter(): RedPaperAdapter {
        return redPaperAdapter
    }

    private fun getGoldCoinAdapter(): GoldCoinAdapter {
        return goldCoinAdapter
    }

    /**
     * Set as the layout's click variable in initView, so the binding calls these methods.
     */
    inner class ClickHandler {
        //点击提现
        fun onWithdrawClick() {
            if (TextUtils.isEmpty(withdrawId)) {
                ToastMessenger.show("数据错误")
                return
            }
            EventTracker.getInstance().track(AppConfig.appContext, "yuanbaodrawout_click")
            // Above the rate, the click only publishes the id and type through appViewModel and
            // triggers the list refresh; no withdraw request is made here.
            if (selectedMoney > goldToYuanRate) {
                appViewModel.withdrawIdEvent.value = withdrawId
                appViewModel.refreshWithdraw.value = true
                appViewModel.withdrawTypeEvent.value = type
                return
            }
            // Integer division: dayVideo 2 and needVideo 3 give 0, so the progress dialog opens;
            // dayVideo 3 gives 1 and the click goes on. A needVideo of 0 skips this gate.
            if (needVideo != 0 && dayVideo / needVideo < 1) {
                val context = activity ?: return
                // Kept in a field so onDpRewardEvent can update its progress while it is open.
                withDrawDialog = AddWithDrawNumDialog(context, dayVideo, needVideo)
                XPopup.Builder(context).isDestroyOnDismiss(true)
                    .asCustom(withDrawDialog)
                    .show()
                return
            }
            if (payNum <= 0) {
                ToastMessenger.show("今日付款次数超过限制，请明日再来！")
                return
            }
            // The reward ad is shown without a withdraw on every click that passes the checks
            // above, before the payment-authorization branch.
            RewardAdManager.get().show(mActivity, false)
            //未授权成功时才会去授权
            if (mViewModel.wechatWithdraw.value == true) {
                // Authorization counts as done if either the stored flag or the live flag says so;
                // otherwise the authorization flow starts, and the withdraw waits for a later
                // click.
                if (PreferenceStore.getBoolean("IS_SUCCESS_WECHAT") || appViewModel.wechatSuccess.value == true) {
                    handleWithdraw()
                } else {
                    AlipayAuthHelper.getInstance().login(activity)
                }
            } else {
                if (PreferenceStore.getBoolean("IS_SUCCESS_ALIPAY") || appViewModel.alipaySuccess.value == true) {
                    handleWithdraw()
                } else {
                    mViewModel.startAlipayAuth()
                }
            }
        }

        //切换为微信提现
        fun selectWechat() {
            mViewModel.wechatWithdraw.value = true
        }

        //切换为其他提现方式
        fun selectAlipay() {
            mViewModel.wechatWithdraw.value = false
        }
    }

    private fun handleWithdraw() {
        // Uses the item selected in the current list; with no selection the flag is false.
        val highPriceFlag = if (type == 1) {
            selectedGold?.isBig == true
        } else {
            selectedYb?.isBig == true
        }
        when {
            // 路径一：需要图形/专用验证码验证
            verifyCaptcha -> {
                // Example: verifyCaptcha true and a big item first show the verify dialog in
                // captcha mode; a small item goes straight to the captcha.
                if (highPriceFlag) {
                    showVerifyDialog(2)
                } else {
                    startCaptcha()
                }
            }
            // 路径二：需要手机号验证
            verifyPhone -> {
                // Reached only when verifyCaptcha is false; big items first see the verify dialog,
                // small ones go straight to the permission and ad step.
                if (highPriceFlag) {
                    showVerifyDialog(1)
                } else {
                    checkPhonePermission()
                }
            }
            // 路径三：无需号码验证，直接进行提现流程
            else -> {
                requestWithdraw()
            }
        }
    }

    //红包广告观看成功后，弹窗提示+1；
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDpRewardEvent(rewardEvent: RewardEvent) {
        if (isFragmentDestroy()) {
            return
        }
        // Only events with type 16000 and code VIDEO_WATCHED count; each one adds one video and
        // refreshes the open progress dialog, if there is one.
        if (rewardEvent.type == 16000 && rewardEvent.code == EventCode.VIDEO_WATCHED) {
            dayVideo++
            withDrawDialog?.updateProgress(dayVideo, needVideo)
        }
    }
}
