/*
 * Shows a full-screen popup that asks the user to log in before withdrawing, or that reports a
 * failed WeChat payout when type is 1. onCreate dims the window, tracks a show event, binds the
 * layout, and wires up the agreement checkbox, the clickable agreement text and a bottom ad. It
 * then handles the close and login taps. Each tap reports the user's choice through callback, 0
 * for close and 1 for login, and then dismisses the popup. Taps on the agreement text go to
 * startWebView, which takes the URL from remote config or falls back to a per-channel default and
 * opens it in WebViewActivity.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.AppConfigBean
import unnamed.ToastMessenger
import com.garrilix.common.webview.WebViewActivity
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.ScaleAlphaAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.FullScreenPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogWithdrawUnLoginBinding
import me.hgj.jetpackmvvm.ext.view.gone
import unnamed.AdLoader
import unnamed.AdParams
import unnamed.AdSwitchConfig
import unnamed.EventTracker
import unnamed.ScreenUtils
import unnamed.SingleClick

/**
 * type 1 selects the payout-failure variant of the title, the tracked events and the fail section.
 * Any other value gives the login variant.
 */
@SuppressLint("ViewConstructor")
class WithdrawUnLoginDialog(
    private val activity: Activity,
    private val type: Int,
    private val callback: (Int) -> Unit
) : FullScreenPopupView(activity) {

    /**
     * Stays null until onCreate binds contentView. setupAgreementText is called only after that
     * assignment, because it reads tvAgreement through this field.
     */
    var binding: DialogWithdrawUnLoginBinding? = null
    /**
     * Mirrors the checkbox through onAgreeChanged. The login click reads cbAgree.isChecked
     * directly and does not use this field.
     */
    private var agreeChecked = false

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_un_login

    /**
     * Uses the full screen width as the maximum, so the popup is never narrowed below the screen.
     */
    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth(AppConfig.appContext)

    override fun getPopupAnimator(): PopupAnimator = ScaleAlphaAnimator(popupContentView, animationDuration, PopupAnimation.ScaleAlphaFromCenter)

    override fun onDismiss() {
        super.onDismiss()
        Log.e("ClickUtil", "onDismiss---")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Type 1 tracks the payout-fail show event; any other type tracks the login show event.
        EventTracker.getInstance().track(AppConfig.appContext, if (type == 1) "wechatpayfail_popup_show" else "loginpopup_show")
        dialog?.run {
            // Sets the dim amount to 0.8, writes the attributes back so the window applies them,
            // and adds FLAG_DIM_BEHIND so the content behind the popup is darkened.
            val attributes = window?.attributes!!
            attributes.dimAmount = 0.8f
            window?.attributes = attributes
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        binding = DataBindingUtil.bind(contentView)
        binding?.apply {
            tvTitle.text = if (type == 1) "微信打款失败" else "登录可提现红包"
            llFail.visibility = if (type == 1) View.VISIBLE else View.GONE
            // The listener is attached before the initial state is set. When the config value is
            // 1, the change from unchecked fires onAgreeChanged and agreeChecked follows it. Any
            // other value leaves both the box and the field unchecked.
            cbAgree.setOnCheckedChangeListener(::onAgreeChanged)
            cbAgree.isChecked = AdSwitchConfig.instance.login_page_checkbox_ischeck == 1
            setupAgreementText()
            loadBottomBanner(flAdBottom)
            // Close passes 0 to callback before dismiss(), so the caller hears the choice while
            // the popup is still attached.
            ivClose.setOnClickListener @SingleClick {
                EventTracker.getInstance().track(AppConfig.appContext, if (type == 1) "wechatpayfail_popup_close" else "loginpopup_close")
                callback(0)
                dismiss()
            }
            tvLogin.setOnClickListener(WithdrawUnLoginDialogClickListener2 @SingleClick {
                // Login requires the box to be checked. Otherwise a toast asks the user to agree,
                // and the popup stays open with no callback.
                if (!cbAgree.isChecked) {
                    ToastMessenger.show("请先勾选同意协议")
                } else {
                    EventTracker.getInstance().track(AppConfig.appContext, if (type == 1) "wechatpayfail_popup_click" else "loginpopup_click")
                    callback(1)
                    dismiss()
                }
            })
        }
    }

    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        agreeChecked = isChecked
    }

    private fun loadBottomBanner(flAdBottom: FrameLayout?) {
        // No bottom ad in this mode, just hide the container
        if (!AppConfig.instance.isAdEnabled) {
            flAdBottom?.gone()
            return
        }
        AdLoader.loadAd(
            activity, flAdBottom,
            AdParams(
                scene = "登录弹窗底部"
            )
        )
    }

    private fun setupAgreementText() {
        val agreementText = context.getString(R.string.login_agree_protocol)
        val spannableString = SpannableString(agreementText)

        // The privacy range is counted back from the end, so it follows the text's real length.
        // For a 30-character string it covers 24 until 30, while the user-agreement range stays
        // fixed at 7 until 13, which is six characters. Both ranges depend on how the resource
        // text is laid out.
        val end = spannableString.length
        val use = 1
        val secret = 2

        // Link ranges inside login_agree_protocol: user agreement, then privacy policy at the end
        applyLinkSpan(spannableString, use, 7, 13)
        applyLinkSpan(spannableString, secret, end - 6, end)

        binding?.tvAgreement?.apply {
            // LinkMovementMethod is needed for ClickableSpan taps to be delivered. The transparent
            // highlight hides the pressed-state background.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * Colors the characters from start until end, with end exclusive, and makes them clickable so
     * a tap opens the given page. The exclusive flags keep text inserted at either edge outside
     * the span.
     */
    private fun applyLinkSpan(spannableString: SpannableString, page: Int, start: Int, end: Int) {
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_872200)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_872200)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startWebView(page)
            }

            // Replaces the default link paint so the link keeps the same color as the
            // ForegroundColorSpan and is underlined.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.getColor(R.color.color_872200)
                ds.isUnderlineText = true
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun startWebView(page: Int) {
        val config: AppConfigBean = AdSwitchConfig.instance
        // page 1 opens the user agreement; any other value opens the privacy policy. A non-empty
        // config URL always takes precedence over the built-in per-channel URLs.
        val url = if (page == 1) {
            if (TextUtils.isEmpty(config.protocol_url)) {
                if (AppConfig.isSecondaryChannel()) {
                    "https://agreement-two.example/xieyi/sdyonghu/index.html?id=754"
                } else {
                    if (AppConfig.isPrimaryChannel()) "https://agreement-one.example/xieyi/sdyonghu/index.html?id=753"
                    else "https://agreement-one.example/xieyi/sdyonghu/index.html?id=753"
                }
            } else config.protocol_url
        } else {
            if (TextUtils.isEmpty(config.conceal_url)) {
                if (AppConfig.isSecondaryChannel()) {
                    "https://agreement-two.example/xieyi/yinsi/index.html?id=754"
                } else {
                    if (AppConfig.isPrimaryChannel()) "https://agreement-one.example/xieyi/yinsi/index.html?id=753"
                    else "https://agreement-one.example/xieyi/yinsi/index.html?id=753"
                }
            } else config.conceal_url
        }

        // Passes the chosen URL along with a title picked by the same page test, a fixed Task
        // value, and isShowClose set to false.
        val intent = Intent(context, WebViewActivity::class.java).putExtras(
            bundleOf(
                Pair("Url", url),
                Pair("Title", if (page == 1) "用户协议" else "隐私政策"),
                Pair("Task", "Login"),
                Pair("isShowClose", false)
            )
        )
        context.startActivity(intent)
    }

}
