/*
 * Runs one withdraw at a time as a chain of steps that the screen drives. Each step posts an
 * event, the screen shows the matching UI, and then it calls the next method. pending records
 * which step the closing ad must resume. info and result carry the withdraw between steps, and end
 * clears info and tells callback. Subclasses reorder the chain through adBeforeWithdraw and hook
 * its outcome through onWithdrawn and onRefused.
 */
package com.common.withdraw.tixian

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.garrilix.common.bean.WithdrawResult
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.common.webview.WebViewActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import java.lang.ref.WeakReference

/**
 * The withdraw flow of the withdraw dialogs: [submit] → big-amount check → phone permission → an ad and the request
 * (in [adBeforeWithdraw] order; the ad's close goes on by [continueType]) → withdrawSuccess. An unbound payout
 * account asks for binding (payBindType → [bindConfirm] / [bindCancel]).
 */
open class WithdrawBaseViewModel : BaseViewModel() {

    interface Callback {
        fun onFinish()
    }

    /** Told when a withdraw flow has ended, done or not. */
    var callback: Callback? = null

    val payBindType = EventLiveData<Int>()
    val bigVerifyCheck = EventLiveData<Boolean>()
    val authPermissionRequest = EventLiveData<Boolean>()
    /** A withdraw the user dropped. */
    val ignoredEvent = EventLiveData<WithdrawInfoBean>()
    val requestAd = EventLiveData<Boolean>()
    val withdrawSuccess = EventLiveData<WithdrawResult>()

    /**
     * Set by submit and cleared by end; a second submit before the end replaces the first
     * withdraw.
     */
    private var info: WithdrawInfoBean? = null
    private var result: WithdrawResult? = null
    private var pending = NONE
    /**
     * Held weakly so the view model never keeps a destroyed screen; openSignIn needs attach to
     * have been called with a ComponentActivity that is still alive.
     */
    private var activity: WeakReference<Activity>? = null

    protected open val adBeforeWithdraw = true

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun withdrawInfo(): WithdrawInfoBean? = info

    /** 0: MakePaymentDialog shows the result. */
    open fun successDialogType(): Int = 0

    /** What the closing ad goes on with: [START] the request, [FINISH] the result, or [NONE]. */
    fun continueType(): Int = pending

    fun submit(info: WithdrawInfoBean) {
        this.info = info
        bigVerifyCheck.value = true
    }

    fun confirmVerify() {
        authPermissionRequest.value = true
    }

    fun authorize() {
        // With the ad after the request, the request goes out at once. Otherwise START tells the
        // closing ad's handler to call startWithdraw.
        if (!adBeforeWithdraw) return startWithdraw(info)
        pending = START
        requestAd.value = true
    }

    fun startWithdraw(info: WithdrawInfoBean?) {
        pending = NONE
        // pending is reset before the null check, so even a missing withdraw clears any waiting
        // step.
        info ?: return
        ApiClient.post("api/wallet/withdraw", mapOf("id" to info.id, "pay_type" to info.payType), WithdrawResult::class.java,
            RequestManagerFailKT<WithdrawResult>({
                // The result is kept until finishWithdraw. When the ad comes after the request, it
                // waits here while the ad plays, and FINISH tells the ad's close to deliver it.
                result = it
                if (adBeforeWithdraw) finishWithdraw(info)
                else {
                    pending = FINISH
                    requestAd.value = true
                }
            }, { onRefused(it) }))
    }

    fun finishWithdraw(info: WithdrawInfoBean?) {
        pending = NONE
        // A null result ends the flow without a success event; clearing it afterwards keeps a
        // result from being delivered twice.
        result?.let { onWithdrawn(it) }
        result = null
        end()
    }

    protected open fun onWithdrawn(result: WithdrawResult) {
        withdrawSuccess.value = result
    }

    protected open fun onRefused(fail: RequestFailInfo) {
        val info = info
        // Only a bind refusal with a withdraw in hand keeps the flow open, handing the screen the
        // account type to bind; every other refusal ends it.
        if (fail.code == BIND_REQUIRED && info != null) payBindType.value = info.payType else end()
    }

    /** Binds the account on the sign-in page, then sends the withdraw again. */
    fun bindConfirm() = openSignIn { startWithdraw(info) }

    fun bindCancel() {
        info?.let { ignoredEvent.value = it }
        end()
    }

    /** Opens the sign-in page (the H5 page binds WeChat / Alipay); [then] runs once it reports a sign-in. */
    protected fun openSignIn(then: () -> Unit) {
        // Without an attached, living ComponentActivity nothing opens, and then never runs.
        val activity = activity?.get() as? ComponentActivity ?: return
        var launcher: ActivityResultLauncher<Intent>? = null
        // register without a lifecycle owner may be called at any time, but its entry must be
        // removed by hand, which the callback does on its first result. The identity hash in the
        // key gives each view model its own entry.
        launcher = activity.activityResultRegistry.register("sign_in_" + System.identityHashCode(this), StartActivityForResult()) {
            launcher?.unregister()
            // Only RESULT_OK goes on; a back press or any other result drops then.
            if (it.resultCode == Activity.RESULT_OK) then()
        }
        launcher.launch(Intent(activity, WebViewActivity::class.java).putExtra("Url", SIGN_IN_URL).putExtra("Title", "登录"))
    }

    private fun end() {
        info = null
        callback?.onFinish()
    }

    companion object {
        const val NONE = -1
        const val START = 0
        const val FINISH = 1
        /** The backend's refusals: sign in first; bind the payout account first. */
        const val LOGIN_REQUIRED = 3001
        const val BIND_REQUIRED = 3002
        const val SIGN_IN_URL = "file:///android_asset/h5/index.html?forResult=1"
    }
}
