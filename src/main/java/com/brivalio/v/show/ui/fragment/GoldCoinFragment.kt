/*
 * Runs a withdrawal screen where the user picks a coin-to-cash option from a three-column grid and
 * sends it to WeChat or Alipay. Tapping an item, or receiving a new list in the shared red-paper
 * result, fills the selection fields: id, amount, captcha id, verify mode and phone flag. The
 * withdraw path reads those fields later. A click passes balance and daily-count checks, then
 * payment-account authorization, then an optional captcha or phone step, and only then does
 * submitWithdraw call the view model. Captcha outcomes return through captchaListener into
 * verifyResult, whose observer either moves on to phone verification or submits.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.common.app.AppConfig
import com.garrilix.common.app.appViewModel
import com.garrilix.common.dialog.VerifyDialog
import com.garrilix.common.model.videoshow.RedPaperModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.GoldCoinAdapter
import com.brivalio.v.show.databinding.FragmentGoldCoinBinding
import com.brivalio.v.show.viewmodel.RedPaperViewModel
import me.hgj.jetpackmvvm.ext.view.gone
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

class GoldCoinFragment : BaseDbFragment<RedPaperViewModel, FragmentGoldCoinBinding>() {

    private val TAG = "GoldCoinFragment"

    /**
     * These fields describe the currently selected option. They are always written together, in
     * the item click listener and when a changed list arrives, and the withdraw path reads them.
     */
    private var selectedId: String = ""
    private var money: Double = 0.0
    private var isVerifyPhone: Boolean = false
    private var isVerifyCaptcha: Boolean = false
    private var captchaId = ""
    private var captchaListener: CaptchaListener? = null
    /**
     * Copied from payNum2 of the shared result; a value of zero or less blocks every withdrawal
     * click.
     */
    private var payNum: Int = 0

    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * 元宝折合的金额（元）
     */
    private var ybToYuanRate: Double = 0.0

    /**
     * Set after the first requestAuth call with showAd false, so that branch runs at most once per
     * fragment instance.
     */
    private var permissionRequested = false

    private val goldCoinAdapter: GoldCoinAdapter by lazy { GoldCoinAdapter(mutableListOf()) }
    private var selectedUserYb: RedPaperModel.Result.LList.UserYb? = null
    /**
     * True while the selected amount is below 0.3, so moving back to a larger amount can reset the
     * channel once.
     */
    private var isLowMoney: Boolean = false

    private var verifyMode = ""
    /**
     * A toString snapshot of the last option list that was applied. Comparing against it skips
     * rebuilding the grid when an identical list arrives.
     */
    private var lastUserYbList: String = ""

    /**
     * On confirm, type 2 opens the captcha and any other value goes to the phone-permission check.
     * The notice text is yzsm from the shared result, rendered as HTML. The footer ad loads only
     * when its switch is on; otherwise the container is hidden.
     */
    private fun showVerifyDialog(type: Int) {
        // Avoids inflating a dialog against the activity of a destroyed fragment.
        if (isFragmentDestroy()) return
        val verifyDialog = VerifyDialog(mActivity, true)
        verifyDialog.setCanceledOnTouchOutside(true)
        val contentView: View =
            View.inflate(mActivity, R.layout.dialog_withdraw_verify, null)
        val tv_msg: TextView = contentView.findViewById(R.id.tv_msg)
        val verify_btn: Button = contentView.findViewById(R.id.verify_btn)
        val closeIv: ImageView = contentView.findViewById(R.id.closeIv)
        val redPaperResult = appViewModel.redPaperResult
        val flAdContainer = contentView.findViewById<FrameLayout>(R.id.fl_ad_container)
        if (AdSwitchConfig.instance.isDialog_bottom_ad_switch()) {
            AdLoader.loadAd(mActivity, flAdContainer, AdParams(scene = "安全验证弹窗底部"))
        } else {
            flAdContainer.gone()
        }
        tv_msg.movementMethod = ScrollingMovementMethod.getInstance()
        tv_msg.text = Html.fromHtml(redPaperResult.value?.yzsm, Html.FROM_HTML_MODE_COMPACT)
        verify_btn.setOnClickListener {
            verifyDialog.dismiss()
            when (type) {
                2 -> {
                    showCaptcha()
                }

                else -> {
                    checkPhonePermission()
                }
            }
        }
        closeIv.setOnClickListener {
            verifyDialog.dismiss()
        }
        verifyDialog.setView(contentView)
        if (!verifyDialog.isShowing) {
            verifyDialog.show()
        }
    }

    /**
     * 弹出验证码界面
     */
    private fun showCaptcha() {
        // captchaId and verifyMode come from the selected option, so the captcha always matches
        // the option chosen at click time.
        val captchaConfiguration = CaptchaConfiguration.Builder()
            .captchaId(captchaId)            // 产品Id
            .size("small")                    //小尺寸验证码
            .mode(
                if (verifyMode == "MODE_CAPTCHA") {
                    CaptchaConfiguration.ModeType.MODE_CAPTCHA
                } else {
                    CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE
                }
            )
            .listener(captchaListener)
            .timeout(10000)                           // 设置验证码超时时间
            .debug(AppConfig.isDebug())                                        // 是否打印log
            .build(mActivity)
        //获得验证码单例对象
        val captcha = Captcha.getInstance().init(captchaConfiguration)
        // The outcome does not come back here; it arrives asynchronously in
        // captchaListener.onValidate.
        captcha.validate()
    }

    /**
     * 点击确定提现
     */
    private fun startWithdraw() {
        // Captcha takes precedence over phone verification. For either path, an option flagged
        // isBig first shows the notice dialog. With neither flag set, the withdrawal is submitted
        // at once.
        if (isVerifyCaptcha) {
            if (selectedUserYb?.isBig == true) {
                showVerifyDialog(2)
            } else {
                showCaptcha()
            }
        } else if (isVerifyPhone) {
            if (selectedUserYb?.isBig == true) {
                showVerifyDialog(1)
            } else {
                checkPhonePermission()
            }
        } else {
            submitWithdraw()
        }
    }

    /**
     * Bound to the layout as click; its methods serve as the screen's click handlers.
     */
    inner class CloseClickBodyClosure {
        fun selectWechat() {
            // True means WeChat and false means Alipay; submitWithdraw maps these to payType 1 and
            // 2.
            mViewModel.wechatWithdraw.value = true
        }

        fun selectAlipay() {
            mViewModel.wechatWithdraw.value = false
        }

        fun onWithdrawClick() {
            // An empty selectedId means no option has been applied yet, so the click does nothing.
            if (TextUtils.isEmpty(selectedId)) return

            EventTracker.getInstance().track(AppConfig.appContext, "yuanbaodrawout_click")
            // Blocks when the option amount exceeds the balance's yuan equivalent; for example,
            // money 1.0 against ybToYuan 0.5 shows the shortage toast.
            if (money > ybToYuanRate) {
                ToastMessenger.show("元宝不足")
                return
            }
            if (payNum <= 0) {
                ToastMessenger.show("今日付款次数超过限制，请明日再来！")
                return
            }
            // Runs for every click that passes both checks, before the authorization branch is
            // chosen.
            RewardAdManager.get().show(mActivity, showAfterLoad = false)
            if (mViewModel.wechatWithdraw.value == true) {
                // Authorization counts as done if either the stored flag or the shared live value
                // is true. Otherwise an authorization flow starts instead of startWithdraw.
                if (!PreferenceStore.getBoolean(
                        "IS_SUCCESS_WECHAT"
                    ) && appViewModel.wechatSuccess.value != true
                ) {
                    AlipayAuthHelper.getInstance().login(activity)
                } else {
                    startWithdraw()
                }
            } else {
                if (!PreferenceStore.getBoolean(
                        "IS_SUCCESS_ALIPAY"
                    ) && appViewModel.alipaySuccess.value != true
                ) {
                    mViewModel.startAlipayAuth()
                } else {
                    startWithdraw()
                }
            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        mDatabind.rvRedPaper.setupRecyclerView(
            GridLayoutManager(context, 3),
            goldCoinAdapter,
            false
        )
        goldCoinAdapter.run {
            setOnItemClickListener { _, _, position ->
                val list = data
                // Copies the tapped option into the selection fields before refreshing the marks,
                // so the next withdraw click reads this option.
                selectedUserYb = list[position]
                selectedId = list[position].id.toString()
                money = list[position].money
                captchaId = list[position].captchaId
                verifyMode = list[position].verifyMode
                isVerifyPhone = list[position].isVerifyPhone == 1
                updateWithdrawState(list[position].money)
                // Clears every select flag and then sets one, which keeps exactly one item marked.
                list.indices.forEach { list[it].select = false }
                list[position].select = true
                notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        super.createObserver()

        // Reached after captcha validation. A passed check continues to phone verification when
        // the option requires it, and otherwise submits.
        mViewModel.verifyResult().observe(viewLifecycleOwner, Observer {
            if (it.result == true) {
                if (isVerifyPhone) {
                    checkPhonePermission()
                } else {
                    submitWithdraw()
                }
            } else {
                ToastMessenger.show("验证失败")
            }
        })

        appViewModel.redPaperResult.observeInFragment(this, Observer {
            if (isFragmentDestroy()) return@Observer
            // An empty option list is ignored entirely, which also keeps the index 0 reads below
            // in range.
            if (it.lList.userYbList.isEmpty()) return@Observer
            isVerifyCaptcha = it.isVerifyCaptcha
            mViewModel.rateText.value = it.userYbNum
            mViewModel.equivalentText.value = "≈${it.ybToYuan}元"
            mViewModel.ybRuleUrl.value = it.ybGuiZeUrl
            ybToYuanRate = it.ybToYuan.toDouble()
            payNum = it.payNum2
            //避免重复刷新
            if (lastUserYbList != it.lList.userYbList.toString()) {
                lastUserYbList = it.lList.userYbList.toString()
                goldCoinAdapter.setList(it.lList.userYbList)
                // Whenever the list changes, the first option becomes the default selection and
                // its fields are loaded.
                goldCoinAdapter.data[0].select = true
                goldCoinAdapter.notifyDataSetChanged()
                selectedUserYb = it.lList.userYbList[0]
                selectedId = it.lList.userYbList[0].id.toString()
                money = it.lList.userYbList[0].money
                captchaId = it.lList.userYbList[0].captchaId
                verifyMode = it.lList.userYbList[0].verifyMode
                isVerifyPhone = it.lList.userYbList[0].isVerifyPhone == 1

                updateWithdrawState(it.lList.userYbList[0].money)
            }
        })

        // Turns an auth code into a login request through the view model.
        appViewModel.wechatAuthCode.observeInFragment(this, Observer {
            if (isFragmentDestroy()) return@Observer
            mViewModel.wechatLogin(
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET",
                it,
                "authorization_code"
            )
        })

        mViewModel.openUrlEvent.observe(viewLifecycleOwner, Observer {
            if (isFragmentDestroy()) return@Observer
            AccountHelper.getInstance().startAlipayAuth(it, activity)
        })

        // Relays authorization results to the view model for submission to the server.
        appViewModel.authResult.observeInFragment(this, Observer {
            if (isFragmentDestroy()) return@Observer
            mViewModel.submitAuth(it.token, it.accessToken, it.userId)
        })

        appViewModel.yiDunAuth.observeInFragment(this, Observer {
            if (isFragmentDestroy()) return@Observer
            mViewModel.submitYiDunToken(it.token, it.accessToken)
        })

        appViewModel.redPaperRefresh.observeInFragment(this, Observer {
            // Skipped while the stored flag is true. checkPhonePermission clears that flag, so a
            // refresh after the phone path submits the withdrawal.
            if (PreferenceStore.getBoolean("IS_RED_PAPER_WITH_DRAW")) return@Observer
            submitWithdraw()
        })
    }

    override fun initData() {
        // Created only once; every showCaptcha call reuses this listener.
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onReady() {
                    Logger.log(TAG, "YiDunVerify onReady")
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    Logger.log(TAG, "YiDunVerify result = $result validate = $validate msg = $msg")
                    // The token is sent for verification even when empty; only the local log and
                    // toast depend on whether it is empty.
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

                override fun onClose(closeType: Captcha.CloseType) {
                    when (closeType) {
                        Captcha.CloseType.USER_CLOSE -> Logger.log(
                            TAG,
                            "YiDunVerify onClose 用户关闭验证码 "
                        )

                        Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> Logger.log(
                            TAG,
                            "YiDunVerify onClose 校验通过，流程自动关闭 "
                        )

                        Captcha.CloseType.TIP_CLOSE -> Logger.log(
                            TAG,
                            "YiDunVerify onClose loading关闭"
                        )

                        else -> {}
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.click = CloseClickBodyClosure()
        mDatabind.vm = mViewModel

        // Registered here, before any path can call checkPhonePermission and launch it. Whether or
        // not permission is granted, the flow continues with requestAuth(showAd = true), and a
        // denial only adds a warning.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (!isGranted) {
                    ToastMessenger.showWarning("缺少该权限可能导致一键验证失败!")
                }
                requestAuth(showAd = true)
            }

        // If permission is already granted, a request without loading runs at startup through the
        // once-only branch of requestAuth.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestAuth(showAd = false, isShowLoading = false)
        }
        initRecyclerView()
    }

    override fun layoutId(): Int = R.layout.fragment_gold_coin

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 检查读取手机状态的权限，再发起一键验证
     */
    private fun checkPhonePermission() {
        val appCompatActivity = activity ?: return
        // Clears the flag that makes the redPaperRefresh observer skip submission.
        PreferenceStore.putBoolean("IS_RED_PAPER_WITH_DRAW", false)
        if (ContextCompat.checkSelfPermission(
                appCompatActivity,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestAuth(showAd = true)
        } else {
            permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * 发起一键验证，未展示时只预加载一次
     */
    private fun requestAuth(showAd: Boolean, isShowLoading: Boolean = true) {
        // With showAd true it calls prepare on every call. With showAd false it calls show only
        // the first time, guarded by permissionRequested.
        val appCompatActivity = activity ?: return;
        if (showAd) {
            RewardAdManager.get().prepare(appCompatActivity)
        } else {
            if (!permissionRequested) {
                RewardAdManager.get().show(appCompatActivity, isShowLoading)
                permissionRequested = true
            }
        }
    }

    private fun updateWithdrawState(currentMoney: Double) {
        // Below 0.3, the channel is forced to Alipay and the amount is marked insufficient. For
        // example, choosing 0.1 sets isLowMoney; choosing 1.0 afterwards resets the channel to
        // Alipay once and marks the amount enough.
        if (currentMoney < 0.3) {
            mViewModel.wechatWithdraw.value = false
            mViewModel.moneyEnough.value = false
            isLowMoney = true
        } else {
            if (isLowMoney) {
                mViewModel.wechatWithdraw.value = false
            }
            mViewModel.moneyEnough.value = true
            isLowMoney = false
        }
    }

    private fun submitWithdraw() {
        // Reads the channel at submit time, so a switch made after verification still applies.
        val payType = if (mViewModel.wechatWithdraw.value == true) {
            1
        } else {
            2
        }
        mViewModel.withdraw("2", selectedId, payType.toString(), "")
        // Clearing the snapshot makes the next red-paper result reapply the list and reset the
        // selection to the first option.
        lastUserYbList = ""
    }
}
