/*
 * Drives the withdraw pages. It exposes their display state as LiveData, binds Alipay and WeChat
 * accounts, submits phone and captcha verifications and posts withdrawals. Every request goes
 * through one post helper that logs failures by default. Results shared across pages go to
 * appViewModel: the red-paper result, a binding event backed by a stored flag, and a refresh
 * signal once the phone check passes.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.garrilix.common.app.appViewModel
import com.garrilix.common.model.videoshow.RedPaperModel
import com.garrilix.common.model.videoshow.YiDunVerifyModel
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.LoginRequestManager
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.mvvm.net.WechatToken
import com.garrilix.mvvm.net.WechatUserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.Logger
import unnamed.PreferenceStore
import unnamed.ToastMessenger

/**
 * The withdraw pages (红包, 金元宝, the withdraw dialog): their texts, the account bindings, the verifications and the
 * withdraw. The red-paper result goes to appViewModel.redPaperResult: loaded at start, after an unlock and a withdraw.
 */
class RedPaperViewModel : BaseViewModel() {
    val wechatWithdraw = MutableLiveData<Boolean>()
    /** The amount allows WeChat (0.3 yuan or more). */
    val moneyEnough = MutableLiveData<Boolean>()
    val rateText = MutableLiveData<String>()
    val equivalentText = MutableLiveData<String>()
    val goldRuleUrl = MutableLiveData<String>()
    val ybRuleUrl = MutableLiveData<String>()
    val todayWithdrawText = MutableLiveData<String>()
    val sjtxSwitch = MutableLiveData<Boolean>()
    val actionText = MutableLiveData<String>()
    val canWithdraw = MutableLiveData<Boolean>()
    val titleText = MutableLiveData<String>()
    private val sjtxTodayData = MutableLiveData<Boolean>()
    private val showMoneyData = MutableLiveData<Boolean>()
    private val authInfo = MutableLiveData<String>()
    private val captchaVerdict = MutableLiveData<YiDunVerifyModel.Result>()
    /** The Alipay auth this model asked for is under way: its answer is this model's to bind. */
    private var alipayAsked = false
    /**
     * A true loginRefresh unlocks the red paper on the backend and, once that succeeds, reloads
     * the result.
     */
    private val unlockObserver = Observer<Boolean> {
        if (it == true) post("api/redpaper/unlock", emptyMap(), Any::class.java) { loadResult() }
    }

    /** The Alipay auth string to open the Alipay app with. */
    val openUrlEvent: LiveData<String> get() = authInfo

    init {
        loadResult()
        // observeForever is needed because a view model has no lifecycle owner. Without the
        // removal in onCleared, the observer would keep this model reachable and keep sending
        // unlocks.
        appViewModel.loginRefresh.observeForever(unlockObserver)
    }

    override fun onCleared() = appViewModel.loginRefresh.removeObserver(unlockObserver)

    /** The random withdraw is unlocked today. */
    fun sjtxTodayLive(): MutableLiveData<Boolean> = sjtxTodayData

    /** The selected item is unlocked (its amount shown). */
    fun showMoney(): MutableLiveData<Boolean> = showMoneyData

    /** The backend's verdict on the last captcha. */
    fun verifyResult(): LiveData<YiDunVerifyModel.Result> = captchaVerdict

    /**
     * The flag is set only when an auth string arrives, so after a failed request submitAuth binds
     * nothing.
     */
    fun startAlipayAuth() = LoginRequestManager().getAliPayAuth(RequestManagerFailKT({ answer ->
        answer?.authStr?.let { alipayAsked = true; authInfo.value = it }
    }, { ToastMessenger.show(it.msg) }))

    /**
     * Binds the Alipay account of the auth this model asked for. [a]..[c] are the fields each page names of that same
     * answer, appViewModel.authResult, which is read whole.
     */
    fun submitAuth(a: String?, b: String?, c: String?) {
        val auth = appViewModel.authResult.value
        // The flag and a resultStatus of "9000" are both required. Clearing the flag before the
        // request means a second call with the same answer binds nothing. Null answer fields are
        // sent as empty strings.
        if (!alipayAsked || auth?.resultStatus != "9000") return
        alipayAsked = false
        LoginRequestManager().bindAliPayUser(
            auth.userId.orEmpty(), auth.alipayOpenId.orEmpty(), auth.authCode.orEmpty(),
            RequestManagerFailKT({ bound("IS_SUCCESS_ALIPAY", appViewModel.alipaySuccess) }, ::logFailure)
        )
    }

    /** WeChat's sign-in [code] → access token → the user's WeChat account → bound to this user. */
    fun wechatLogin(appId: String, secret: String, code: String, grantType: String) {
        val grant = mapOf("appid" to appId, "secret" to secret, "code" to code, "grant_type" to grantType)
        // Each step starts only after the previous one succeeds, and a failure is logged and ends
        // the chain. A null token still sends the user-info request, with null fields, while a
        // null user info stops before binding.
        post("api/wechat/access_token", grant, WechatToken::class.java) { token ->
            val fields = mapOf("access_token" to token?.accessToken, "openid" to token?.openId)
            post("api/wechat/userinfo", fields, WechatUserInfo::class.java) {
                val info = it ?: return@post
                LoginRequestManager().bindWechatUser(
                    info.authCode, info.appId, info.deviceId, info.unionId, info.openId, info.nickname, info.headImgUrl,
                    RequestManagerFailKT({ bound("IS_SUCCESS_WECHAT", appViewModel.wechatSuccess) }, ::logFailure)
                )
            }
        }
    }

    /** The phone one-pass token to the backend; once it is accepted the page that asked withdraws. */
    fun submitYiDunToken(token: String, accessToken: String) =
        post("api/phone/verify", mapOf("token" to token, "access_token" to accessToken), Any::class.java) {
            appViewModel.redPaperRefresh.value = true
        }

    /**
     * A null answer and a failed request both publish the shared FAILED result, so the page always
     * gets a verdict.
     */
    fun verifyCaptcha(validate: String, captchaId: String) = RequestManager().verifyCaptcha(validate, captchaId, "withdraw",
        RequestManagerFailKT({ captchaVerdict.value = it ?: FAILED }, { captchaVerdict.value = FAILED }))

    /** [type] 1 红包, 2 金元宝; [payType] 1 WeChat, 2 Alipay; [depositType] "random" for the random withdraw. */
    fun withdraw(type: String, withdrawId: String, payType: String, depositType: String) {
        val fields = mapOf("type" to type, "withdraw_id" to withdrawId, "pay_type" to payType, "deposit_type" to depositType)
        // A refusal shows the server's message as a toast; a success shows a toast and reloads the
        // result, so the pages show the new balances.
        post("api/redpaper/withdraw", fields, Any::class.java, { ToastMessenger.show(it.msg) }) {
            ToastMessenger.show("提现成功")
            loadResult()
        }
    }

    /**
     * A null answer leaves the last published result in place.
     */
    private fun loadResult() = post("api/redpaper/result", emptyMap(), RedPaperModel.Result::class.java) {
        it?.let { result -> appViewModel.redPaperResult.value = result }
    }

    private fun bound(key: String, event: MutableLiveData<Boolean>) {
        // The flag is stored before the event fires, so an observer that reads the preference
        // already sees it.
        PreferenceStore.putBoolean(key, true)
        event.value = true
    }

    private fun logFailure(error: RequestFailInfo) = Logger.e(TAG, "${error.code} ${error.msg}")

    /**
     * onData comes last so that calls can pass it as a trailing lambda; onFail defaults to logging
     * the code and message.
     */
    private fun <T> post(
        path: String, fields: Map<String, Any?>, type: Class<T>, onFail: (RequestFailInfo) -> Unit = ::logFailure,
        onData: (T?) -> Unit,
    ) = ApiClient.post(path, fields, type, RequestManagerFailKT(onData, onFail))

    companion object {
        private const val TAG = "RedPaperViewModel"
        // One shared Result(false) instance serves every failed verdict.
        private val FAILED = YiDunVerifyModel.Result(false)
    }
}
