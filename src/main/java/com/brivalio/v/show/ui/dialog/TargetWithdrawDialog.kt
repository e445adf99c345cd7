/*
 * Shows a full-screen popup that offers to withdraw the configured rta_money amount and tracks the
 * show, click, close and success events. A click first passes RewardGate, and then either requests
 * Alipay auth info or withdraws directly when the sign-in flag is already false. The auth path
 * runs as follows: the auth URL goes to AccountHelper; the auth result arrives through
 * appViewModel.authResult and goes to vm.alipayLogin; a successful login clears the flag and calls
 * vm.targetWithdraw. A non-null withdraw result marks the config as withdrawn, reports the amount
 * and dismisses the popup.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.garrilix.common.app.AppConfig
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.TargetWithdrawResultBean
import unnamed.ToastMessenger
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogTargetWithdrawBinding
import com.brivalio.v.show.viewmodel.LoginViewModel
import unnamed.AccountHelper
import unnamed.AdSwitchConfig
import unnamed.AuthResult
import unnamed.EventTracker
import com.lxj.xpopup.XPopup
import unnamed.RewardGate
import unnamed.ScreenUtils

/**
 * 1元窗体提现
 */
@SuppressLint("ViewConstructor")
class TargetWithdrawDialog(
    private val mActivity: AppCompatActivity,
    private val withdrawResultListener: (String) -> Unit,
    private val closeListener: () -> Unit
) : CenterPopupView(mActivity) {

    companion object {
        /**
         * This view model lives in the companion object, so every dialog instance shares it and
         * its LiveData for the rest of the process.
         */
        private val vm: LoginViewModel by lazy { LoginViewModel() }

        /**
         * Receives the popup after show and does nothing with it.
         */
        @JvmStatic
        fun onPopupCreated(popup: BasePopupView) = Unit

        @JvmStatic
        fun show(mActivity: AppCompatActivity, withdrawResultListener: (String) -> Unit, closeListener: () -> Unit) {
            val popup = XPopup.Builder(mActivity)
                .maxHeight(ScreenUtils.getScreenHeight(mActivity))
                .maxWidth(ScreenUtils.getScreenWidth(mActivity))
                .asCustom(TargetWithdrawDialog(mActivity, { withdrawResultListener(it) }, { closeListener() }))
            popup.show()
            // Runs after show has been called, so it gets the popup that is already showing.
            onPopupCreated(popup)
        }
    }

    private var binding: DialogTargetWithdrawBinding? = null

    override fun getImplLayoutId() = R.layout.dialog_target_withdraw

    override fun onShow() {
        // The show event is tracked every time the popup appears.
        super.onShow()
        /**
         * -]-]-]-]-]-]-]-]-]-]1元窗体日志]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]
         * 事件：1yuanpopup-show
         * 触发点： 窗体显示时
         */
        EventTracker.getInstance().track(AppConfig.appContext, "1yuanpopup-show")
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)

        binding?.let { b ->
            b.setClick(WithdrawActions())

            // A null rta_money shows "0.00". The span covers only the last character, so "1.00元"
            // gets a 27 dip size on index 4 to 5.
            b.tvMoney.text = SpannableString((AdSwitchConfig.instance.rta_money ?: "0.00") + "元").also { span ->
                span.setSpan(
                    AbsoluteSizeSpan(27, true),
                    span.length - 1,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // 设置开启动画
            AnimationUtils.loadAnimation(
                mActivity,
                R.anim.btn_scale_anim
            ).also { anim ->
                b.btnWithdraw.animation = anim
            }
        }

        // Observers are registered only after the binding and click handler are set.
        observeViewModel()
    }

    private fun observeViewModel() {
        // The observation is tied to the popup's lifecycle, and each URL it receives starts Alipay
        // authorization.
        vm.alipayAuthInfo().observe(this) { url -> openAlipayUrl(url) }

        // This one is observed against the activity rather than this popup; onDismiss removes it.
        appViewModel.authResult.observeInActivity(mActivity) { event ->
            onAlipayAuthResult(event)
        }

        vm.alipayLoginResult().observe(this) { success -> onAlipayLoginResult(success) }

        vm.targetWithdrawResult().observe(this) { bean -> onWithdrawResult(bean) }
    }

    override fun onDismiss() {
        super.onDismiss()
        // A dismissed dialog no longer answers Alipay auth results.
        appViewModel.authResult.removeObservers(mActivity)
    }

    private fun onWithdrawResult(bean: TargetWithdrawResultBean?) {
        // Results that arrive after the activity is destroyed are ignored.
        if (mActivity.isDestroyed) return

        if (bean != null) {
            /**
             * -]-]-]-]-]-]-]-]-]-]1元窗体日志]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]
             * 事件：1yuanpopup-withdraw-success
             * 触发点： 支付宝提现到账时
             */
            EventTracker.getInstance().track(AppConfig.appContext, "1yuanpopup-withdraw-success")
            // The money value falls back to "0.00" for both the listener and the toast.
            AdSwitchConfig.instance.setRta_is_tx(true)
            withdrawResultListener(bean.money ?: "0.00")
            ToastMessenger.show("支付宝成功打款${bean.money ?: "0.00"}元", true)
            // Dismissing also runs onDismiss, which detaches the activity-bound auth observer.
            dismiss()
        } else ToastMessenger.show("支付宝打款失败，请重试")
    }

    private fun onAlipayLoginResult(success: Boolean) {
        if (mActivity.isDestroyed) return
        // The login toast appears for both outcomes, and a failure adds a second toast.
        ToastMessenger.show("支付宝登录${if (success) "成功" else "失败"}")
        if (success) {
            /**
             * -]-]-]-]-]-]-]-]-]-]1元窗体日志]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]
             * 事件：1yuanpopup-alipay-success
             * 触发点： 支付宝授权成功后
             */
            EventTracker.getInstance().track(AppConfig.appContext, "1yuanpopup-alipay-success")
            // With the flag cleared, later clicks skip authorization and withdraw directly.
            AdSwitchConfig.instance.isIs_show_zfb_sign_in = false
            vm.targetWithdraw()
        } else ToastMessenger.show("未授权成功，提现失败")
    }

    private fun openAlipayUrl(url: String) {
        if (mActivity.isDestroyed) return
        // The outcome comes back through appViewModel.authResult, not through a return value.
        AccountHelper.getInstance().startAlipayAuth(url, mActivity)
    }

    private fun onAlipayAuthResult(event: AuthResult) {
        if (mActivity.isDestroyed) return
        // The status, result and auth code from the event go to the server login, whose outcome
        // arrives through alipayLoginResult.
        vm.alipayLogin(
            event.getResultStatus(),
            event.getResult(),
            event.getAuthCode()
        )
    }

    /**
     * This is an inner class so its handlers can call dismiss and the dialog's listeners.
     */
    inner class WithdrawActions {
        /**
         * 提现
         */
        fun onWithdrawClick() {
            // When the gate denies the click, nothing is tracked or requested.
            if (!RewardGate.isAllowed()) return

            /**
             * -]-]-]-]-]-]-]-]-]-]1元窗体日志]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]
             * 事件：1yuanpopup-withdraw
             * 触发点： 窗体点击提现后
             */
            EventTracker.getInstance().track(AppConfig.appContext, "1yuanpopup-withdraw")
            // A false flag goes straight to targetWithdraw.
            if (AdSwitchConfig.instance.isIs_show_zfb_sign_in) vm.requestAlipayAuthInfo()
            else vm.targetWithdraw()
        }

        /**
         * 关闭窗口
         */
        fun onCloseClick() {
            /**
             * -]-]-]-]-]-]-]-]-]-]1元窗体日志]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]-]
             * 事件：1yuanpopup-close
             * 触发点： 窗体点击关闭X后
             */
            EventTracker.getInstance().track(AppConfig.appContext, "1yuanpopup-close")
            dismiss()
            // The caller is notified only after the popup has been told to dismiss.
            closeListener()
        }
    }
}
