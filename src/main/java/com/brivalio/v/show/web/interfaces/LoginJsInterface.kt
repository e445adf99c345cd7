/*
 * Lets a WebView page start a WeChat or Alipay login and receive the outcome. The page's wxLogin
 * and zfbLogin calls move to the main thread and start a chain of requests. WeChat waits for an
 * auth callback matched by a per-instance state, then fetches an access token, fetches the user
 * info and binds the account. Alipay fetches an auth string, runs the Alipay AuthTask on an io
 * thread and binds the account. Results land in loginLiveData, whose observer passes each one to
 * an optional listener and to the page's loginResult function; WeChat cancel and refuse results go
 * to the page directly.
 */
package com.brivalio.v.show.web.interfaces

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alipay.sdk.app.AuthTask
import com.google.gson.Gson
import com.garrilix.common.app.AppKT
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.LoginResult
import com.garrilix.common.model.videoshow.ALiAuthModel
import com.garrilix.common.network.mvvm.LoginRequestManager
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.common.utils.ali.AliAuthResult
import com.garrilix.mvvm.net.networkApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.ext.util.loge
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.ExceptionHandle

import unnamed.AlipayAuthHelper
import unnamed.MainHandlerHolder
import unnamed.PreferenceStore

open class LoginJsInterface(
    private val host: Any,
    private var webView: WebView
) {

    /**
     * Gives the owner each result that passes through loginLiveData, before it is sent to the
     * page.
     */
    interface LoginResultListener {
        fun onLoginResult(loginResult: LoginResult)
    }

    private var loginListener: LoginResultListener? = null

    val TAG = "WebViewNewViewModel"

    val wxType = 1
    val aliPayType = 2
    val successCode = "0"
    val refusedCode = "-1"
    private val cancelledCode = "-2"
    val successExtra = "0"

    /**
     * This scope runs on the Main dispatcher and is used by requestNoCheck. SupervisorJob keeps
     * one failed request from cancelling the others.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val loginLiveData = MutableLiveData<LoginResult>()

    val requestManager: LoginRequestManager by lazy { LoginRequestManager() }

    /**
     * The value is random per instance, so each instance's loginState differs and a WeChat
     * callback meant for another instance fails isValidState.
     */
    private var uuid: String = UUID.randomUUID().toString()

    // State sent with the WeChat auth request; callbacks carrying another state are ignored
    private val loginState = "web_wx_login$uuid"

    /**
     * A Fragment host is resolved to its activity with requireActivity, so the fragment must be
     * attached when this object is built.
     */
    private var activity: Activity = when (host) {
        is ComponentActivity -> host
        is Fragment -> host.requireActivity()
        else -> throw IllegalArgumentException("any 只能是Activity或者Fragment")
    }

    init {
        // Every value set on loginLiveData goes first to the listener, then to the page as JSON.
        loginLiveData.observe(activity as LifecycleOwner) { loginResult ->
            val json: String = toJson(loginResult)
            loginListener?.onLoginResult(loginResult)
            callJsLoginResult(json)
        }

        val wxAuthCallback = Observer<Map<String, Any>> { stringCodeMap ->
            handleWxAuthCallback(stringCodeMap)
        }
        // An activity host must also be an AppCompatActivity for this cast to succeed.
        if (host is ComponentActivity) {
            AppKT.getInstance().wechatAuthLiveData.observeInActivity(host as AppCompatActivity, wxAuthCallback)
        } else if (host is Fragment) {
            AppKT.getInstance().wechatAuthLiveData.observeInFragment(host, wxAuthCallback)
        }
    }

    private fun toJson(obj: Any?): String = Gson().toJson(obj)

    private fun handleWxAuthCallback(stringCodeMap: Map<String, Any>) {
        val state = stringCodeMap["state"] as String?
        Log.d(
            TAG,
            "微信授权回调 called with: state = $state"
        )
        // The state must be present, or the !! throws; errorCode must also be present as an Int.
        if (isValidState(state!!)) {
            val code = stringCodeMap["code"] as String?
            val errorCode = stringCodeMap["errorCode"] as Int
            // 0: authorized, -2: cancelled by the user, -4: denied by the user
            if (errorCode == 0 && !TextUtils.isEmpty(code)) {
                // Starts the chain of token, then user info, then binding. An errorCode of 0 with
                // an empty code, or any errorCode other than 0, -2 and -4, sends nothing to the
                // page.
                getWechatAccessToken(
                    "YOUR_WECHAT_APP_ID",
                    "YOUR_WECHAT_APP_SECRET",
                    code!!,
                    "authorization_code"
                )
            } else if (errorCode == -2) {
                // Cancel and refuse results call the page directly, so they skip loginLiveData and
                // the listener never sees them.
                callJsLoginResult(toJson(buildLoginResult(wxType, false, cancelledCode, "用户取消", "$errorCode")))
            } else if (errorCode == -4) {
                callJsLoginResult(toJson(buildLoginResult(wxType, false, refusedCode, "用户拒绝授权", "$errorCode")))
            }
        }
    }

    private fun startAliPayLogin() {
        startAliPayLoginWithActivity(activity)
    }

    private fun finishWithSuccess() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private fun aliPayAuthTask(
        act: Activity,
        authInfo: String,
        emitter: ObservableEmitter<LoginResult>
    ) {
        Log.d(
            TAG,
            "aliauth() called " + Thread.currentThread().name
        )
        // authV2 is a blocking call, which is why aliPayAuth runs this task on the io scheduler.
        val result = AuthTask(act).authV2(authInfo, true)
        val authResult = AliAuthResult(result, true)
        val resultStatus = authResult.getResultStatus()
        // Both checks must pass: resultStatus 9000 together with resultCode 200 counts as success.
        // For example, status 9000 with any other result code is reported as refused with the
        // memo.
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                authResult.getResultCode(),
                "200"
            )
        ) {
            Log.d("payV2", "authInfo = $authResult")
            bindALiPayInfo(
                authResult.getUser_id(),
                authResult.getAlipayOpenId(),
                authResult.getAuthCode()
            )
            // On success nothing is emitted; the outcome reaches loginLiveData through the
            // callbacks of bindALiPayInfo instead.
            emitter.onComplete()
        } else {
            Log.d("payV2", "authInfo = $resultStatus")
            Log.d(TAG, "支付宝授权失败$result")
            emitter.onNext(buildLoginResult(aliPayType, false, refusedCode, authResult.memo, resultStatus))
            emitter.onComplete()
        }
    }

    private fun startWxLogin() {
        launchWxLogin(activity)
    }

    private fun bindWechatInfo(
        auth_code: String,
        app_id: String,
        device_id: String,
        union_id: String,
        open_id: String,
        nickname: String,
        headimgurl: String
    ) {
        requestManager.bindWechatUser(
            auth_code, app_id, device_id, union_id, open_id, nickname, headimgurl,
            RequestManagerFailKT({
            PreferenceStore.putBoolean("IS_SUCCESS_WECHAT", true)
            Log.d(TAG, "3、绑定微信用户成功 $it")
            loginLiveData.setValue(
                buildLoginResult(
                    wxType,
                    true,
                    successCode,
                    "微信登录成功",
                    successExtra
                )
            )
        },
            {
            Log.d(TAG, "3、绑定微信用户失败 ${it.msg}")
            loginLiveData.setValue(
                buildLoginResult(
                    wxType,
                    false,
                    refusedCode,
                    it.msg,
                    "${it.code}"
                )
            )
        }
        ))
    }

    private fun callJsLoginResult(json: String) {
        Log.d(TAG, json)
        // The JSON is encoded a second time so it becomes a quoted JS string literal. For example,
        // {"a":1} is passed as "{\"a\":1}", so the page receives a string to parse, not an object.
        webView.evaluateJavascript("loginResult(${toJson(json)})", null)
    }

    private fun getWechatUserInfo(access_token: String, openid: String) {
        // Results arrive on the Main dispatcher of coroutineScope, so calling setValue on the
        // LiveData is allowed here.
        requestNoCheck(block = {
            networkApi().getWechatUserInfo(access_token, openid)
        }, success = {
            appViewModel.wechatUserInfoLiveData.setValue(it)
            Log.d(TAG, "2、获取微信用户信息 $it")
            bindWechatInfo(
                it.authCode,
                it.appId,
                "${it.deviceId}",
                it.unionId,
                it.openId,
                it.nickname,
                it.headImgUrl
            )
            if (!TextUtils.isEmpty(it.openId)) {
                // Binding has already been requested above; the open id is stored only when it is
                // non-empty.
                PreferenceStore.putString("KEY_WX_OPEN_ID", it.openId)
            }
        }, error = {
            Log.e(TAG, "2、获取微信用户信息失败")
            loginLiveData.setValue(
                buildLoginResult(
                    wxType,
                    false,
                    refusedCode,
                    it.errorMsg,
                    "${it.errCode}"
                )
            )
        })
    }

    private fun aliPayAuth(authInfo: String, act: Activity) {
        // aliPayAuthTask runs on an io thread, and anything it emits is delivered on the main
        // thread, where setValue is allowed.
        Observable.create { emitter: ObservableEmitter<LoginResult> ->
            aliPayAuthTask(
                act,
                authInfo,
                emitter
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.Observer<LoginResult> {
                override fun onSubscribe(d: Disposable) {
                    Log.d(TAG, "onSubscribe() called with: d = $d")
                }

                // An error here is only logged; no result goes to the page.
                override fun onError(e: Throwable) {
                    Log.d(TAG, "onError() called with: e = $e")
                }
                override fun onComplete() {
                    Log.d(TAG, "onComplete() called")
                }

                override fun onNext(t: LoginResult) {
                    Log.d(TAG, "onNext() called with: t = $t")
                    loginLiveData.setValue(t)
                }

            })
    }

    /**
     * JavaScript bridge methods run on a WebView background thread, so each of them posts its work
     * through MainHandlerHolder.
     */
    @JavascriptInterface
    open fun loginResultForNative() {
        Log.d("DT-WebViewActivity", "loginResultForNative() called")
        // RESULT_OK is set before finishing so the caller of this activity sees a successful
        // login.
        MainHandlerHolder.post {
            finishWithSuccess()
        }
    }

    @JavascriptInterface
    fun wxLogin() {
        MainHandlerHolder.post { startWxLogin() }
    }

    @JavascriptInterface
    fun zfbLogin() {
        MainHandlerHolder.post { startAliPayLogin() }
    }

    fun setLoginListener(loginListener: LoginResultListener?) {
        this.loginListener = loginListener
    }

    fun bindALiPayInfo(user_id: String, alipay_open_id: String, auth_code: String) {
        // Success and failure both end in loginLiveData with the Alipay type; success also stores
        // the IS_SUCCESS_ALIPAY flag.
        RequestManagerFailKT<Any>({
            PreferenceStore.putBoolean(
                "IS_SUCCESS_ALIPAY",
                true
            )
            Log.d(TAG, "2、绑定支付宝用户成功$it")
            loginLiveData.setValue(
                buildLoginResult(
                    aliPayType,
                    true,
                    successCode,
                    "支付宝登录成功",
                    successExtra
                )
            )
        },
            {
            Log.d(TAG, "2、绑定支付宝用户失败${it.msg}")
            loginLiveData.setValue(
                buildLoginResult(
                    aliPayType,
                    false,
                    refusedCode,
                    it.msg,
                    "${it.code}"
                )
            )
        }
        ).let {
            requestManager.bindAliPayUser(
                user_id,
                alipay_open_id,
                auth_code,
                it
            )
        }
    }

    fun requestGetALiPayAuth(
        onSuccessCallback: (responseResult: ALiAuthModel.Result?) -> Unit,
        onFailedCallback: (errorInfo: RequestFailInfo) -> Unit
    ) {
        // This method only wraps the two callbacks; the request itself, and the thread the
        // callbacks run on, are left to LoginRequestManager.
        requestManager.getAliPayAuth(
            RequestManagerFailKT(
                {
                    onSuccessCallback.invoke(it)
                },
                {
                    onFailedCallback.invoke(it)
                }
            )
        )
    }

    fun buildLoginResult(
        type: Int,
        success: Boolean,
        errorCode: String,
        errorMsg: String,
        extra: String?
    ): LoginResult {
        // Maps wxType to "wx" and any other type to "zfb". For example, buildLoginResult(2, false,
        // "-1", msg, "9000") yields a zfb failure.
        return LoginResult(
            if (type == wxType) "wx" else "zfb",
            success,
            errorCode,
            errorMsg,
            extra
        )
    }

    fun isValidState(state: String): Boolean = loginState == state

    fun launchWxLogin(context: Context) {
        // Passes loginState with the request so that handleWxAuthCallback can match the later
        // callback to this instance.
        AlipayAuthHelper.getInstance()
            .login(
                context,
                loginState
            )
    }

    fun startAliPayLoginWithActivity(activity: Activity) {
        requestGetALiPayAuth({
            Log.d(TAG, "1、获取支付宝授权串")
            val authStr = it?.authStr
            // A missing or empty auth string is only logged, and the page gets no result in that
            // case.
            if (!authStr.isNullOrEmpty()) {
                aliPayAuth(authStr, activity)
            } else {
                Log.e(TAG, "1、接口成功，支付宝授权串为null")
            }
        }, {
                Log.e(TAG, "1、获取支付宝授权串失败 ${it.msg}")
                loginLiveData.setValue(
                buildLoginResult(
                    aliPayType,
                    false,
                    refusedCode,
                    it.msg,
                    "${it.code}"
                )
            )
        })
    }

    /**
     * First step of the WeChat chain. On success it hands the token and open id to
     * getWechatUserInfo; any failure reaches loginLiveData as refused, with the error code as the
     * extra value.
     */
    fun getWechatAccessToken(
        appid: String,
        secret: String,
        code: String,
        grant_type: String
    ) {
        requestNoCheck(block = {
            networkApi().getWechatAccessToken(appid, secret, code, grant_type)
        }, success = {
            Log.d(TAG, "1、获取微信accessToken用于获取微信用户信息")
            getWechatUserInfo(it.accessToken, it.openId)
        }, error = {
            Log.e(TAG, "1、获取微信accessToken失败${it.errorMsg}")
            loginLiveData.setValue(
                buildLoginResult(
                    wxType,
                    false,
                    refusedCode,
                    it.errorMsg,
                    "${it.errCode}"
                )
            )
        })
    }

    fun getContext(): Activity = activity
}

/**
 * Runs block on coroutineScope, whose dispatcher is Main. Any thrown Throwable goes through
 * ExceptionHandle.handleException, so error always receives an AppException; the returned Job can
 * cancel the request.
 */
fun <T> LoginJsInterface.requestNoCheck(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit
): Job {
    return coroutineScope.launch {
        runCatching { block() }
            .onSuccess {
                success(it)
            }.onFailure {
                it.message?.loge()
                it.printStackTrace()
                error(ExceptionHandle.handleException(it))
            }
    }
}
