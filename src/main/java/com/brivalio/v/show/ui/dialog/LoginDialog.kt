/*
 * A full-screen login popup that shows a new-user money amount and an ad, requires the protocol
 * checkbox, and runs a WeChat login behind one or two reward ads. A login tap, either by hand or
 * when the auto countdown ends, may first show an unlock reward ad and then shows the WeChat
 * reward ad, whose success starts wxLogin. The WxBindEvent that follows comes in through the
 * EventBus subscription and is passed to bindWechat. The presenter reports back through
 * onWechatLoginSuccess and onWechatLoginFail, which invoke callback with 1 or -1; closing gives 0.
 * The EventBus registration and the countdown timer are shared state that the dismiss paths tear
 * down.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.event.EventCode
import com.garrilix.common.event.WxBindEvent
import com.garrilix.common.webview.WebViewActivity
import com.lxj.xpopup.impl.FullScreenPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogLoginBinding
import com.brivalio.video.utils.AdHelper
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.invisible
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdLoader
import unnamed.AdParams
import unnamed.AdSwitchConfig
import unnamed.EventTracker
import unnamed.ToastMessenger
import unnamed.WechatLoginCallback
import unnamed.WxBindPresenter
import unnamed.throttleClick

@SuppressLint("ViewConstructor")
class LoginDialog(private val mActivity: Activity, private val callback: (Int) -> Unit) :
    FullScreenPopupView(mActivity), WechatLoginCallback {
    /**
     * Bound lazily on first use, which happens in onCreate once the popup's layout exists; a null
     * result turns every view update below into a no-op.
     */
    private val mDataBinding: DialogLoginBinding? by lazy {
        DataBindingUtil.bind<DialogLoginBinding>(popupImplView)
    }
    var countDownTimer: CountDownTimer? = null
    private var protocolAgreed = true
    private val mBindWxPresenter: WxBindPresenter by lazy {
        WxBindPresenter(mActivity, this)
    }

    init {
        // EventBus throws when the same subscriber registers twice. Every dismiss unregisters
        // (onDismiss).
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_login
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWxEvent(event: WxBindEvent) {
        // Drops events with an empty code and events whose code differs from the WX_BIND code
        // passed to wxLogin, so only the matching login reaches the presenter.
        if (TextUtils.isEmpty(event.getWxCode()) || !TextUtils.equals(
                EventCode.WX_BIND.toString(),
                event.getEventCode()
            )
        ) {
            return
        }
        mBindWxPresenter.bindWechat(event.getWxCode(), "1")
    }

    override fun onCreate() {
        val userData = AdSwitchConfig.instance.getUserData()
        mDataBinding?.let { b ->
            AdLoader.loadAd(mActivity, b.adContainer, AdParams(scene = "登录弹窗底部"))
            b.tvMoney.text = userData?.new_user_red?.money.toString()
            setupProtocolText()
            // Hiding the tip first also cancels the countdown, so a manual tap stops the pending
            // automatic one. The tracking call runs only when the box is ticked, because the
            // unticked branch returns early.
            b.tvLogin.throttleClick {
                hideCountdownTip()
                if (!b.cbProtocol.isChecked) {
                    ToastMessenger.show("请先勾选同意协议")
                    return@throttleClick
                } else if (mIsJili) {
                    showLoginUnlockAd()
                } else {
                    loginWithWechatAd()
                }
                EventTracker.getInstance().track(AppConfig.appContext, "nu_loginpopup_click")
            }
            b.ivClose.throttleClick {
                releaseAndDismiss()
                callback.invoke(0)
                EventTracker.getInstance().track(AppConfig.appContext, "nu_loginpopup_close")
            }
            // invisible rather than gone keeps the tips' space in the layout, so the views around
            // it do not shift.
            if (mIsJili) {
                b.tvTips.visible()
            } else {
                b.tvTips.invisible()
            }
            EventTracker.getInstance().track(AppConfig.appContext, "nu_loginpopup_show")
        }
    }

    private fun setupProtocolText() {
        val guide = mActivity.getString(R.string.login_agree_protocol)
        val span = SpannableString(guide)
        val guideLength = guide.length
        // Fixed character ranges in the string resource. Type 1 (protocol_url) covers offsets 7
        // until 13, and type 2 (conceal_url) covers the last six characters; for a 20-character
        // string that is 14 until 20. Changing the string text means changing these offsets.
        setProtocolLink(span, 1, 7, 13)
        setProtocolLink(span, 2, guideLength - 6, guideLength)
        mDataBinding?.let { b ->
            b.cbProtocol.setOnCheckedChangeListener { _, checked ->
                protocolAgreed = checked
                if (!checked) {
                    hideCountdownTip()
                }
            }
            // The listener is attached before this assignment. With the default ticked, the
            // auto-login countdown starts as soon as the popup is created.
            b.cbProtocol.isChecked = AdSwitchConfig.instance.isSelect_protocol_default
            if (b.cbProtocol.isChecked) {
                showCountdownTip()
            }
            val tvProtocol = b.tvProtocol
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; the transparent
            // highlight hides the flash on tap.
            tvProtocol.movementMethod = LinkMovementMethod.getInstance()
            tvProtocol.text = span
            tvProtocol.highlightColor = Color.TRANSPARENT
        }
    }

    private fun setProtocolLink(span: SpannableString, type: Int, start: Int, end: Int) {
        span.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openProtocolPage(type)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Links keep the paint's other settings and only lose the underline.
                    ds.isUnderlineText = false
                }
            },
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun openProtocolPage(type: Int) {
        // Does not start a new activity from a destroyed one.
        if (mActivity.isDestroyed) return
        val config = AdSwitchConfig.instance
        var url = ""
        // A non-empty URL from config wins. Otherwise a fixed page is picked by channel: the
        // secondary channel gets its own address, and every other channel falls through to the
        // second one.
        if (type == 1) {
            url = if (TextUtils.isEmpty(config.protocol_url)) {
                if (AppConfig.isSecondaryChannel()) {
                    "https://terms-b.example/xieyi/sdyonghu/index.html?id=754"
                } else {
                    AppConfig.isPrimaryChannel()
                    "https://terms-a.example/xieyi/sdyonghu/index.html?id=753"
                }
            } else {
                config.protocol_url
            }
        } else {
            url = if (TextUtils.isEmpty(config.conceal_url)) {
                if (AppConfig.isSecondaryChannel()) {
                    "https://terms-b.example/xieyi/yinsi/index.html?id=754"
                } else {
                    AppConfig.isPrimaryChannel()
                    "https://terms-a.example/xieyi/yinsi/index.html?id=753"
                }
            } else {
                config.conceal_url
            }
        }
        // The web page receives the URL, a title matching the link type, the task tag Login, and
        // isShowClose set to false.
        val intent = Intent(mActivity, WebViewActivity::class.java)
            .putExtras(
                bundleOf(
                    "Url" to url,
                    "Title" to if (type == 1) "用户协议" else "隐私政策",
                    "Task" to "Login",
                    "isShowClose" to false
                )
            )
        mActivity.startActivity(intent)
    }

    private val mIsJili: Boolean
        get() = AdSwitchConfig.instance.nuser_red_is_jili == 1

    var countdownDuration: Long = 3000

    private fun showCountdownTip() {
        mDataBinding?.tvCountdown?.visible()
        startCountdown()
    }

    private fun hideCountdownTip() {
        mDataBinding?.tvCountdown?.gone()
        cancelCountdown()
    }

    private fun startCountdown() {
        cancelCountdown()
        // The extra 200 ms makes the display read 3s, 2s, 1s. The first tick sees about 3200 ms,
        // and 3200/1000 = 3; with exactly 3000 the first value would usually fall just under and
        // show 2s. When the timer ends, performClick runs the login handler as if the user had
        // tapped.
        countDownTimer = object : CountDownTimer(countdownDuration + 200, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mDataBinding?.tvCountdown?.text = (millisUntilFinished / 1000).toInt().toString() + "s"
            }

            override fun onFinish() {
                mDataBinding?.tvLogin?.performClick()
            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountdown() {
        // Clearing the field means further cancel calls do nothing, and startCountdown can always
        // cancel before creating a new timer.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun showLoginUnlockAd() {
        // On success the flow goes on to the WeChat ad, so with the flag set the user sees two
        // reward ads. A failure only shows a toast and leaves the dialog open.
        AdHelper.showRewardAd(mActivity, "登录弹窗", object : AdHelper.AdListener {
            override fun onSuccess(ecpm: String?) {
                loginWithWechatAd()
            }

            override fun onFail(errorCode: Int, errorMsg: String) {
                ToastMessenger.show("解锁失败")
            }
        })
    }

    private fun loginWithWechatAd() {
        AdHelper.showRewardAdForWx(mActivity, "登录弹窗", object : AdHelper.AdListener {
            override fun onSuccess(ecpm: String?) {
                // The WX_BIND code tags this login so that onBindWxEvent accepts the event that
                // follows.
                mBindWxPresenter.wxLogin(EventCode.WX_BIND.toString())
            }

            override fun onFail(errorCode: Int, errorMsg: String) {
                ToastMessenger.show("解锁失败")
            }
        })
    }

    override fun onDismiss() {
        super.onDismiss()
        // Stops the timer and drops the subscription on every dismiss path (back, outside tap), so
        // neither reaches a dismissed dialog.
        cancelCountdown()
        EventBus.getDefault().unregister(this)
    }

    override fun onWechatLoginSuccess(bean: WechatBean?) {
        // The callback fires before the destroyed check, so the caller learns the result even
        // then; only the toast and the dismiss are skipped for a destroyed activity.
        callback.invoke(1)
        if (mActivity.isDestroyed) return
        ToastMessenger.show("微信登录成功")
        releaseAndDismiss()
    }

    override fun onWechatLoginFail(message: String?) {
        callback.invoke(-1)
        if (mActivity.isDestroyed) return
        ToastMessenger.show("微信登录失败")
        releaseAndDismiss()
    }

    private fun releaseAndDismiss() {
        // Unregisters and releases the presenter before dismissing; onDismiss then unregisters
        // again and cancels the timer.
        EventBus.getDefault().unregister(this)
        mBindWxPresenter.release()
        dismiss()
    }
}
