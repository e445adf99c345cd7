/*
 * Runs the nine-grid lottery. fetchLottery fills lotteryData, startCountDown ticks toward the
 * automatic draw, and showAd and requestLotteryData bring a result into beanLiveData.
 * setLotteryStatus and loadAfterUpdate then step the light round the grid on the handler until it
 * lands on the prize. A cash prize next passes captcha or phone checks and WeChat or Alipay
 * binding before submitWithdraw. Private fields are shared by the runnables and the request
 * callbacks, and outcomes reach the fragment as one-shot events.
 */
package com.brivalio.v.show.ninelottery

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.brivalio.video.utils.AdHelper
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.common.withdraw.util.YiDunAuthUtil
import com.garrilix.common.app.AppKT
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.LotteryInfo
import com.garrilix.common.bean.LotteryResult
import com.garrilix.common.bean.WithdrawResult
import com.garrilix.common.bean.YIDunAuthBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.model.videoshow.YiDunVerifyModel
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.LoginRequestManager
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import unnamed.AccountHelper
import unnamed.AuthResult
import unnamed.MainHandlerHolder
import unnamed.ToastMessenger
import unnamed.WechatLoginCallback
import unnamed.WxBindPresenter
import java.lang.ref.WeakReference

/**
 * The nine-grid lottery: its prizes, the countdown to the automatic draw, a draw (after a reward ad while the lottery
 * has ad draws), the light running round the grid onto the prize, and a cash prize's withdraw with the checks and the
 * account binding it asks for. [callback] hears that the withdraw flow ended without a result.
 */
class NineLotteryViewModel : WithdrawBaseViewModel() {
    val refreshEvent = EventLiveData<Boolean>()
    val lotteryData = EventLiveData<LotteryInfo>()
    val beanLiveData = EventLiveData<LotteryResult>()
    /**
     * True re-enables the draw controls after a failed draw or ad.
     */
    val enableEvent = EventLiveData<Boolean>()
    val adapterRefreshEvent = EventLiveData<Int>()
    /**
     * True when the drawn prize carries a tixian to withdraw; it is sent once the light lands.
     */
    val adResultEvent = EventLiveData<Boolean>()
    val countDownEvent = EventLiveData<Int>()
    /** A reward ad was watched: its ecpm goes with the draw. */
    val requestEvent = EventLiveData<String>()
    /** The lottery can't be had: its window goes. */
    val dismissEvent = EventLiveData<Boolean>()
    val wechatBindEvent = EventLiveData<Any?>()
    val alipayEvent = EventLiveData<Int>()
    /**
     * Carries mixed payloads (failures, withdraw results, captcha and phone answers), so observers
     * must tell them apart by type.
     */
    val verifyResultEvent = EventLiveData<Any>()
    val verifyParamsEvent = EventLiveData<List<String>>()
    val phoneVerifiedEvent = EventLiveData<Boolean>()
    /** A withdraw asked for a sign-in or binding the app thought done. */
    val bindRetryEvent = EventLiveData<Boolean>()

    private val handler = MainHandlerHolder.handler
    /**
     * Held weakly so that a finished activity is not kept alive; once it is gone, Alipay auth gets
     * null.
     */
    private var activity: WeakReference<FragmentActivity>? = null
    private var wxPresenter: WxBindPresenter? = null
    private var drawAtOnce = false
    private var countDown = 0
    /**
     * IDLE stops the light at its next step, SPINNING loops it, and LANDING counts stepsLeft down.
     */
    private var lotteryStatus = IDLE
    private var light = -1
    private var stepsLeft = 0
    /**
     * The captcha's validate string, sent with the withdraw; it stays empty until a captcha
     * passes.
     */
    private var validate = ""
    private var wechatState: String? = null
    /**
     * Set while one of our own Alipay auths is out, so that answers meant for other screens are
     * ignored.
     */
    private var alipayAsked = false
    private var permissionAsked = false

    private val tick: Runnable = Runnable {
        // Starting from 5, this emits 4, 3, 2, 1 and 0; on reaching 0 it posts refreshEvent
        // instead of scheduling again.
        countDownEvent.value = --countDown
        if (countDown > 0) scheduleTick() else refreshEvent.postValue(true)
    }
    private val step = Runnable { moveLight() }
    private val wechatObserver = Observer<Map<String, Any>> {
        // Answers with another state or a nonzero errorCode are skipped; clearing the state makes
        // a single answer bind only once.
        if (it["state"] != wechatState || it["errorCode"] != 0) return@Observer
        wechatState = null
        wxPresenter?.bindWechat(it["code"] as? String, "1")
    }
    private val alipayObserver = Observer<AuthResult> { auth ->
        if (!alipayAsked) return@Observer
        // Cleared before the result is checked, so one request takes exactly one answer.
        alipayAsked = false
        // Any status other than "9000" is reported as its number, or -1 when it is not numeric; a
        // bind that succeeds reports 200, and a failed one reports its server code.
        if (auth.resultStatus != "9000") return@Observer alipayEvent.setValue(auth.resultStatus?.toIntOrNull() ?: -1)
        LoginRequestManager().bindAliPayUser(auth.userId.orEmpty(), auth.alipayOpenId.orEmpty(), auth.authCode.orEmpty(),
            RequestManagerFailKT({ alipayEvent.value = 200 }, { alipayEvent.value = it.code }))
    }

    /** Entries 1 and 2 draw at once: no countdown. */
    fun applyGoType(goType: Int) {
        drawAtOnce = goType == 1 || goType == 2
    }

    /**
     * Must run before bindWechat or bindAlipay, which use the presenter and the activity; the
     * forever observers it adds are removed in onCleared.
     */
    fun initWithdrawState(activity: FragmentActivity) {
        this.activity = WeakReference(activity)
        wxPresenter = WxBindPresenter(activity, object : WechatLoginCallback {
            override fun onWechatLoginSuccess(bean: WechatBean?) = wechatBindEvent.setValue(bean)

            override fun onWechatLoginFail(message: String?) = wechatBindEvent.setValue(message)
        })
        AppKT.getInstance().wechatAuthLiveData.observeForever(wechatObserver)
        appViewModel.authResult.observeForever(alipayObserver)
    }

    override fun onCleared() {
        resetState()
        wxPresenter?.release()
        // Removing these observers matters, because the app-wide LiveData would otherwise keep
        // this view model alive and reacting.
        AppKT.getInstance().wechatAuthLiveData.removeObserver(wechatObserver)
        appViewModel.authResult.removeObserver(alipayObserver)
    }

    /** [type] "1" loads the lottery, "2" draws without an ad. */
    fun fetchLottery(sourceType: String, type: String, goType: Int, taskId: String = "") {
        if (type == "2") return requestLotteryData(sourceType, type, goType, "", taskId)
        post("api/lottery/data", mapOf("source_type" to sourceType, "go_type" to goType), LotteryInfo::class.java, {
            // A failed load stops everything, shows the message and closes the lottery.
            resetState()
            ToastMessenger.show(it.msg)
            dismissEvent.value = true
        }) { lotteryData.value = it }
    }

    /** A draw; [ecpm] is the reward ad's when one was watched. */
    fun requestLotteryData(sourceType: String, type: String, goType: Int, ecpm: String, taskId: String) {
        val fields = mapOf("source_type" to sourceType, "type" to type, "go_type" to goType, "ecpm" to ecpm.ifEmpty { null }, "task_id" to taskId)
        post("api/lottery/draw", fields, LotteryResult::class.java, {
            // Setting IDLE makes the pending light step stop; the failure itself goes out on
            // verifyResultEvent.
            lotteryStatus = IDLE
            enableEvent.value = true
            verifyResultEvent.value = it
        }) { beanLiveData.value = it }
    }

    fun startCountDown() {
        if (drawAtOnce) return
        countDown = COUNTDOWN_SECONDS
        countDownEvent.value = countDown
        scheduleTick()
    }

    private fun scheduleTick() {
        handler.postDelayed(tick, 1000)
    }

    /** Stops the countdown and the light. */
    fun resetState() {
        handler.removeCallbacks(tick)
        handler.removeCallbacks(step)
        lotteryStatus = IDLE
    }

    fun clearData() {
        resetState()
        // Unlights every cell and parks the light before the grid, so the next spin starts at cell
        // 0.
        lotteryData.value?.dataList?.forEach { it.selected = false }
        light = -1
        validate = ""
    }

    /** [SPINNING]: the light runs round the grid until the draw's result lands it. */
    fun setLotteryStatus(status: Int) {
        lotteryStatus = status
        if (status == SPINNING) handler.post(step)
    }

    /** The draw came back: the light runs one more round onto the prize, then the prize's path goes on. */
    fun loadAfterUpdate() {
        val size = lotteryData.value?.dataList?.size ?: 0
        val bean = beanLiveData.value ?: return
        handler.removeCallbacks(step)
        // With no cells there is nothing to animate, so the result is reported straight away.
        if (size == 0) return adResultEvent.setValue(bean.tixian != null)
        lotteryStatus = LANDING
        // The light makes one full round plus the distance to the prize. With 8 cells, the light
        // on 3 and index 6, that is 8 + 3 = 11 steps; starting from -1 it is 8 + 7 = 15, which
        // also ends on 6.
        stepsLeft = size + (bean.index - light + size) % size
        handler.post(step)
    }

    /**
     * Moves the light one cell, wrapping at the end. It reschedules itself every STEP_MS while
     * spinning, and while landing until stepsLeft runs out; it then goes IDLE and reports the
     * result.
     */
    private fun moveLight() {
        val cells = lotteryData.value?.dataList ?: return
        if (lotteryStatus == IDLE) return
        cells.getOrNull(light)?.selected = false
        light = (light + 1) % cells.size
        cells[light].selected = true
        adapterRefreshEvent.value = light
        // Short-circuit: stepsLeft counts down only when the status is not SPINNING.
        if (lotteryStatus == SPINNING || --stepsLeft > 0) {
            handler.postDelayed(step, STEP_MS)
        } else {
            lotteryStatus = IDLE
            adResultEvent.value = beanLiveData.value?.tixian != null
        }
    }

    /** A reward ad (the draw's [type] 2); once watched, its ecpm goes to [requestEvent]; else [onFail]. */
    fun showAd(activity: FragmentActivity, type: Int, onFail: () -> Unit) =
        AdHelper.showRewardAd(activity, "九宫格抽奖", object : AdHelper.AdListener {
            override fun onSuccess(ecpm: String?) = requestEvent.setValue(ecpm ?: "0")

            override fun onFail(errorCode: Int, errorMsg: String) {
                // A failed ad stops the light and the countdown and re-enables the controls before
                // the caller's handler runs.
                resetState()
                enableEvent.value = true
                onFail()
            }
        })

    fun withdrawMoney(): String = beanLiveData.value?.tixian?.money ?: "0"

    /** [withdrawType] 1 pays to WeChat, 2 to Alipay. */
    fun submitWithdraw(money: String, withdrawId: String, type: String, source: String, withdrawType: String) {
        val fields = mapOf("id" to withdrawId, "money" to money, "type" to type, "source" to source, "pay_type" to withdrawType, "validate" to validate)
        post("api/lottery/withdraw", fields, WithdrawResult::class.java, {
            // LOGIN_REQUIRED and BIND_REQUIRED raise bindRetryEvent; every other failure, like a
            // success, goes to verifyResultEvent.
            if (it.code == LOGIN_REQUIRED || it.code == BIND_REQUIRED) bindRetryEvent.value = true else verifyResultEvent.value = it
        }) { verifyResultEvent.value = it }
    }

    fun verifyYiDun(activity: FragmentActivity, cb: YiDunAuthUtil.VerifyCallback) = YiDunAuthUtil.getInstance().verifyAuth(activity, cb)

    fun verifyCaptcha(activity: FragmentActivity, captchaId: String, verifyMode: String) {
        val listener = object : CaptchaListener {
            override fun onReady() {}

            // Sends the validate string to the server for the lottery scene. Only a true result
            // keeps it for submitWithdraw and passes the answer on; anything else fails the check.
            override fun onValidate(result: String, validate: String, msg: String) =
                RequestManager().verifyCaptcha(validate, captchaId, "lottery", RequestManagerFailKT({
                    if (it?.result == true) {
                        this@NineLotteryViewModel.validate = validate
                        verifyResultEvent.value = it
                    } else verifyFailed()
                }, { verifyFailed() }))

            override fun onError(code: Int, msg: String) = verifyFailed()

            override fun onClose(closeType: Captcha.CloseType) {
                // Only a close by the user ends the flow; other close types are ignored.
                if (closeType == Captcha.CloseType.USER_CLOSE) callback?.onFinish()
            }
        }
        val mode = if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA
        else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE
        Captcha.getInstance().init(CaptchaConfiguration.Builder().captchaId(captchaId).mode(mode).listener(listener).build(activity)).validate()
    }

    /**
     * Every failed check ends here: a toast is shown, then callback finishes the flow.
     */
    private fun verifyFailed() {
        ToastMessenger.show("验证失败")
        callback?.onFinish()
    }

    /** The phone one-pass: with the phone permission at once, else after the fragment's permission request. */
    fun verifyPhone(activity: FragmentActivity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return requestPermission(activity)
        }
        // An empty token fails the check; a token the server accepts sends phoneVerifiedEvent
        // true.
        YiDunAuthUtil.getInstance().fetchVerifyParams { token, accessToken ->
            if (token.isEmpty()) verifyFailed() else submitPhone(token, accessToken) { phoneVerifiedEvent.value = true }
        }
    }

    /** The one-pass answer the permission request brought. */
    fun setVerifyParams(token: String, accessToken: String) = submitPhone(token, accessToken) { verifyResultEvent.value = it }

    private fun submitPhone(token: String, accessToken: String, onVerified: (YIDunAuthBean.Result) -> Unit) =
        post("api/phone/verify", mapOf("token" to token, "access_token" to accessToken), YIDunAuthBean.Result::class.java,
            { ToastMessenger.show(it.msg); callback?.onFinish() }) { onVerified(it) }

    /** Asks for the phone permission through the lottery fragment (its result, code [PHONE_PERMISSION]); asked once. */
    @Suppress("DEPRECATION")
    fun requestPermission(activity: FragmentActivity) {
        // A second request counts as a failed check instead of asking again.
        if (permissionAsked) return verifyFailed()
        permissionAsked = true
        // Targets the last NineLotteryFragment among the activity's fragments; if there is none,
        // nothing is asked, although the flag is already set.
        activity.supportFragmentManager.fragments.lastOrNull { it is NineLotteryFragment }
            ?.requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), PHONE_PERMISSION)
    }

    /**
     * Fetches the auth string first and sets alipayAsked before starting auth, so alipayObserver
     * accepts the answer; a failed fetch reports its server code.
     */
    fun bindAlipay() = LoginRequestManager().getAliPayAuth(RequestManagerFailKT({
        alipayAsked = true
        AccountHelper.getInstance().startAlipayAuth(it?.authStr.orEmpty(), activity?.get())
    }, { alipayEvent.value = it.code }))

    /** WeChat sign-in; its answer for this request ([code]) binds the account. */
    fun bindWechat(code: Int) {
        // Code 3 gives the state wechat_sdk_bind_3, which wechatObserver then matches; without
        // initWithdrawState there is no presenter, so nothing starts.
        wechatState = "wechat_sdk_bind_$code"
        wxPresenter?.wxLogin(wechatState!!)
    }

    /** An answer without data counts as a failure. */
    private fun <T : Any> post(path: String, fields: Map<String, Any?>, type: Class<T>, onFail: (RequestFailInfo) -> Unit, onData: (T) -> Unit) =
        ApiClient.post(path, fields, type, RequestManagerFailKT<T>({ if (it != null) onData(it) else onFail(RequestFailInfo(-1, "数据异常")) }, onFail))

    /**
     * Holds the light states, the 5-second countdown, the step delay (an 8-cell round takes 640
     * ms) and the permission request code. requestInfo loads the lottery info with no fields.
     */
    companion object {
        const val IDLE = -1
        const val SPINNING = 0
        const val LANDING = 1
        const val COUNTDOWN_SECONDS = 5
        const val STEP_MS = 80L
        const val PHONE_PERMISSION = 1009

        /** The lottery's prizes and draws left, for its entries. */
        fun requestInfo(cb: RequestManagerFailKT<LotteryInfo>) = ApiClient.post("api/lottery/data", emptyMap<String, Any>(), LotteryInfo::class.java, cb)
    }
}
