/*
 * Runs Alipay sign-in in two steps, first fetching the signed auth string and then posting the
 * Alipay answer. It also requests the RTA withdraw, and each result goes to its own LiveData. The
 * holders ignore values set before an observer subscribed, so a dialog opened later sees no stale
 * result.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.garrilix.common.bean.TargetWithdrawResultBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.LoginRequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** Alipay sign-in and the RTA (1-yuan) withdraw. */
class LoginViewModel : BaseViewModel() {
    /**
     * Receives a value only when the auth answer carries an auth string.
     */
    private val authInfo = NewValueLiveData<String>()
    /**
     * Set to false when either the auth-string request or the login post fails. Set to true
     * whenever the login post succeeds, with its body ignored.
     */
    private val loginResult = NewValueLiveData<Boolean>()
    private val withdrawResult = NewValueLiveData<TargetWithdrawResultBean?>()

    fun alipayAuthInfo(): LiveData<String> = authInfo
    fun alipayLoginResult(): LiveData<Boolean> = loginResult
    fun targetWithdrawResult(): LiveData<TargetWithdrawResultBean?> = withdrawResult

    /** The signed auth string the Alipay app is asked with. */
    fun requestAlipayAuthInfo() = LoginRequestManager().getAliPayAuth(RequestManagerFailKT(
        { it?.authStr?.let { str -> authInfo.value = str } }, { loginResult.value = false }))

    /** Signs in with the code of an Alipay auth answer. */
    fun alipayLogin(resultStatus: String?, result: String?, authCode: String?) = ApiClient.post("api/login/alipay_login",
        mapOf("result_status" to resultStatus, "result_code" to result, "auth_code" to authCode), Any::class.java,
        RequestManagerFailKT<Any>({ loginResult.value = true }, { loginResult.value = false }))

    /** The RTA withdraw; a refusal answers null. */
    fun targetWithdraw() = ApiClient.post("api/withdraw/target", emptyMap(), TargetWithdrawResultBean::class.java,
        RequestManagerFailKT<TargetWithdrawResultBean>({ withdrawResult.value = it }, { withdrawResult.value = null }))

    /** An observer sees only values set after it started observing: one view model serves every dialog opened. */
    private class NewValueLiveData<T> : MutableLiveData<T>() {
        private var version = 0

        override fun setValue(value: T?) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // LiveData would redeliver its latest value to a new observer; recording the version
            // at subscription filters that out. For example, after two sets the version is 2, so a
            // new observer waits until a third set raises it to 3.
            var seen = version
            super.observe(owner) {
                if (version > seen) {
                    seen = version
                    observer.onChanged(it)
                }
            }
        }
    }
}
