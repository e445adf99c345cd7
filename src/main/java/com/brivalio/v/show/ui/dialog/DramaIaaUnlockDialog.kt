/*
 * Shows a centered popup that offers to unlock drama episodes, either by a button that a countdown
 * presses on its own or by a behavior verification page in a WebView. onCreate binds the episode
 * info and asks the server for captcha info keyed by dramaId. On both success and failure it
 * attaches the JS bridge and then calls refreshUnlockUi, which picks the mode by whether captchaId
 * is empty. The page reads captchaId through the bridge and reports completion or error. A
 * completion is checked server-side, and a true result goes through the same onUnlockClick as the
 * button, so the caller always learns the outcome through callback.
 */
package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import androidx.databinding.DataBindingUtil
import com.garrilix.common.bean.YzgzinfoBean
import com.garrilix.common.model.videoshow.YiDunVerifyModel
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.common.webview.JsInteraction
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogDramaUnlockIaaBinding
import com.brivalio.v.show.ui.util.ActionClickAdviceClosure
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.invisible
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.DelayedTask
import unnamed.EventTracker
import unnamed.ImageLoader
import unnamed.JsCallbackListener
import unnamed.MainHandlerHolder
import unnamed.TaskScheduler
import unnamed.ToastMessenger

/**
 * callback receives the dialog and a code: 1 from onUnlockClick, 0 from onCloseClick. Unlocking
 * does not dismiss the dialog, so the caller decides what happens next.
 */
class DramaIaaUnlockDialog(
    context: Context,
    var params: DramaParams,
    var callback: (DramaIaaUnlockDialog, Int) -> Unit,
) : CenterPopupView(context) {

    private val tag = "DramaIaaUnlockDialog"

    /**
     * Set by startCountdown and nulled by cancelCountdown, so a second start never leaves an older
     * timer running.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Read only in startCountdown, so a new value takes effect the next time refreshUnlockUi
     * starts the timer.
     */
    var countdownDuration: Long = 3000 // 倒计时时长(毫秒)

    /**
     * Takes yzgz_info.id on a successful captcha info request and stays empty otherwise. It is
     * sent with every requestYzreport from the bridge.
     */
    var id = ""

    /**
     * Binds lazily to popupImplView, so the first access must come after the popup layout exists.
     * Every use goes through safe calls, so a null binding just skips the UI work.
     */
    val databinding: DialogDramaUnlockIaaBinding? by lazy {
        DataBindingUtil.bind(popupImplView)
    }

    private fun bindDramaInfo() {
        databinding?.run {
            // dramaIndex is zero-based: index 0 is shown as episode 1.
            tvTitle.text = "${params.dramaName}-第${params.dramaIndex + 1}集"
            ImageLoader.loadImage(context, params.dramaCover, ivCover)
            tvWatchAdHint.text = "看广告解锁${params.watchAdUnlockSize}集剧情"
            if (params.maximumReward.isNullOrEmpty()) {
                tvTakeMaxRedpaperHint.invisible()
            } else {
                tvTakeMaxRedpaperHint.visible()
            }
        }
    }

    private fun startCountdown() {
        cancelCountdown()  // 先取消之前的倒计时

        // With the default 3000 ms the timer runs 3200 ms and ticks show 3s, 2s, 1s. The last 200
        // ms ends in onFinish without a tick. Without the extra time, the first tick can read 2999
        // and show 2s.
        val totalTime = countdownDuration + 200  // 多加 200ms 作为倒计时差值调整
        countDownTimer = object : CountDownTimer(totalTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                databinding?.tvDowntime?.text = "${(millisUntilFinished / 1000).toInt()}s"
            }

            override fun onFinish() {
                // Clicks the unlock button programmatically, so its bound handler runs as if the
                // user tapped it.
                databinding?.btnUnlock?.performClick()
            }
        }
        countDownTimer?.start()
    }

    // 设置js交互
    private fun attachJsInterface() {
        // Requires the dialog's context to be an Activity, because the cast throws otherwise.
        val activity = context as Activity
        val jsInteraction = JavaInterface(activity)
        jsInteraction.setJsHbyListener(object : JsCallbackListener {
            override fun close() {
                Log.e("devtag","close0000调用了---")
                // Bridge methods are called on a WebView background thread, so the WebView and
                // dismiss work is posted to the main thread.
                MainHandlerHolder.post(object : DelayedTask {
                    override fun run() {
                        // A close from the page first steps back through the WebView history. The
                        // dialog is dismissed only when there is no history left.
                        if (!goBackInWebView()) {
                            dismiss()
                        }
                    }
                })
            }

            override fun callNative(data: String) {
            }
        })
        // Registered under the name android. This must happen before loadUrl, because an added
        // interface only becomes visible to pages loaded afterwards.
        databinding?.behaviorWebView?.addJavascriptInterface(jsInteraction, "android")
    }

    // 取消倒计时
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // 尝试在WebView中回退
    private fun goBackInWebView(): Boolean {
        val webView = databinding?.behaviorWebView ?: return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /**
     * Renders maximumReward as HTML, with ActionClickAdviceClosure as the tag handler. captchaId
     * then picks the mode: null or empty gives button plus countdown, anything else gives the
     * WebView verification.
     */
    fun refreshUnlockUi() {
        databinding?.let {
            if (params.maximumReward.isNullOrEmpty()) {
                it.tvTakeMaxRedpaperHint.invisible()
            } else {
                it.tvTakeMaxRedpaperHint.visible()
                it.tvTakeMaxRedpaperHint.text = Html.fromHtml(
                    params.maximumReward ?: "",
                    null,
                    ActionClickAdviceClosure(context)
                )
            }
        }
        if (params.captchaId.isNullOrEmpty()) {
            databinding?.apply {
                btnUnlock.visible()
                behaviorWebView.gone()
                tvBehaviorUnlockHint.gone()
                lottieShouzhi.visible()
                tvDowntime.visible()
                startCountdown()
            }
        } else {// 行为验证ui逻辑
            databinding?.apply {
                btnUnlock.gone()
                tvDowntime.gone()
                behaviorWebView.visible()
                tvBehaviorUnlockHint.visible()
                // 1 is also the fallback when the server omits captcha_type, so slide wording is
                // the default.
                if (params.captchaType == 1) {
                    tvBehaviorUnlockHint.text = "滑动解锁剧集"
                } else {
                    tvBehaviorUnlockHint.text = "完成验证后解锁剧集"
                }
                lottieShouzhi.gone()
                // Loads the page only after the first layout pass, when the WebView has a size.
                // The listener removes itself so later layouts do not reload the page.
                behaviorWebView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        behaviorWebView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        behaviorWebView.loadUrl("file:///android_asset/asdwebjsdk/index.html")
                    }
                })
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_drama_unlock_iaa

    override fun onShow() {
        super.onShow()
        EventTracker.getInstance().track(context, "jujipopup_show")
    }

    override fun onDismiss() {
        super.onDismiss()
        // Stops the timer so it cannot click the button after the popup is gone.
        cancelCountdown()
    }

    // 请求行为验证信息，无论成功失败都刷新解锁界面
    override fun onCreate() {
        super.onCreate()
        // Set before the request, so the button and close bindings work even while captcha info is
        // still loading.
        databinding?.clickHandler = DialogClickHandler()

        bindDramaInfo()

        // If the request fails, params keep their constructor values. captchaId then defaults to
        // null and the dialog falls back to countdown mode.
        requestCaptchaInfo(RequestManagerFailKT<YzgzinfoBean>(
            {
                val yzgzInfo = it?.yzgz_info
                params.captchaId = yzgzInfo?.captcha_id
                params.maximumReward = it?.maximum_reward
                params.captchaType = yzgzInfo?.captcha_type ?: 1
                id = yzgzInfo?.id ?: ""
                attachJsInterface()
                refreshUnlockUi()
            },
            {
                attachJsInterface()
                refreshUnlockUi()
            }
        ))
    }

    // 剧集解锁参数
    class DramaParams(
        val dramaId: String = "",
        val dramaName: String = "",
        val dramaCover: String = "",
        val dramaIndex: Int = 0,
        var captchaId: String? = null,
        var captchaType: Int = 1,
        val watchAdUnlockSize: Int = 2,
        var maximumReward: String? = ""
    )

    // 数据绑定处理类
    inner class DialogClickHandler {

        /**
         * Cancels the countdown first, so a timer finishing later cannot trigger a second unlock
         * callback.
         */
        fun onUnlockClick() {
            EventTracker.getInstance().track(context, "jujipopup_click")
            cancelCountdown()
            callback(this@DramaIaaUnlockDialog, 1)
        }

        fun onCloseClick() {
            // Dismissing also runs onDismiss, which cancels the countdown before code 0 is
            // reported.
            dismiss()
            EventTracker.getInstance().track(context, "jujipopup_close")
            callback(this@DramaIaaUnlockDialog, 0)
        }
    }

    // 提交验证码id用于服务端验证
    fun submitCaptchaValidate(
        validate: String,
        captchaId: String,
        callback: RequestManagerFailKT<YiDunVerifyModel.Result>
    ) {
        // Sends the page's validate token and captchaId with a fixed tag string. The verification
        // result arrives through the given callback.
        RequestManager().verifyCaptcha(validate, captchaId, "jiesuo_juji", callback)
    }

    // 提交解锁结果
    fun requestYzreport(id: String, result: Int) {
        // Nothing waits on this report: both the success and failure handlers are empty.
        RequestManager().reportYzreport(
            id, result.toString(), RequestManagerFailKT({}, {})
        )
    }

    // 获取行为验证信息
    fun requestCaptchaInfo(callback: RequestManagerFailKT<YzgzinfoBean>) {
        RequestManager().getCaptchaInfo(params.dramaId, callback)
    }

    // js桥接类
    inner class JavaInterface(activity: Activity) : JsInteraction(activity) {
        @JavascriptInterface
        fun getCaptchaId(): String {
            Log.d(tag, "getCaptchaId() called")
            // Returns an empty string when no captcha id was received.
            return params.captchaId ?: ""
        }

        @JavascriptInterface
        fun unlockComplete(validate: String, captchaId: String) {
            Log.d(tag, "unlockComplete() called")
            // Both outcomes are posted to the main thread because they dismiss the dialog or
            // trigger unlock UI.
            submitCaptchaValidate(
                validate, captchaId, RequestManagerFailKT(
                    successKT = { result ->
                        MainHandlerHolder.post {
                            handleVerifyResult(result, this@DramaIaaUnlockDialog)
                        }
                    },
                    failKT = { error ->
                        MainHandlerHolder.post {
                            handleUnlockError(this@DramaIaaUnlockDialog, error)
                        }
                    }
                )
            )
            // Result 1 is reported as soon as the verify request is sent, without waiting for the
            // verify result.
            requestYzreport(id, 1)
        }

        @JavascriptInterface
        fun unlockError(errorCode: Int, errorMsg: String?) {
            Log.d(tag, "unlockError() called with: errorCode = $errorCode, errorMsg = $errorMsg")
            // Only reports result 0; the dialog stays open for another attempt or a close from the
            // page.
            requestYzreport(id, 0)
        }
    }

    /**
     * Static helpers take the dialog explicitly and are reached only from the bridge's posted
     * callbacks.
     */
    companion object {
        private fun handleVerifyResult(
            result: YiDunVerifyModel.Result?,
            dialog: DramaIaaUnlockDialog
        ) {
            // Only an explicit true unlocks. A null result or false dismisses the dialog with a
            // failure toast.
            if (result?.result == true) {
                dialog.databinding?.clickHandler?.onUnlockClick()
            } else {
                dialog.dismiss()
                ToastMessenger.show("解锁失败")
            }
        }

        private fun handleUnlockError(
            dialog: DramaIaaUnlockDialog,
            error: RequestFailInfo
        ) {
            // Any request failure closes the dialog and shows the server's message.
            dialog.dismiss()
            ToastMessenger.show(error.msg)
        }
    }
}
