/*
 * Drives the wallet screen on top of the shared withdraw flow. refreshData posts to the wallet
 * page endpoint and publishes the page to pageData, or the failure message to messageData. A
 * withdraw is handed to submit in the base class. Since adBeforeWithdraw is false here, the
 * request goes out first and the ad follows. The answer comes back through onWithdrawn or
 * onRefused, which fan it out to this screen's events. requestRewardAd plays a reward ad, reports
 * its ecpm, then reloads the page.
 */
package com.brivalio.v.show.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.brivalio.video.utils.AdHelper
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.common.withdraw.tixian.WithdrawInfoBean
import com.garrilix.common.bean.MoneyBean
import com.garrilix.common.bean.WithdrawPageBean
import com.garrilix.common.bean.WithdrawResult
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import unnamed.Logger
import unnamed.ToastMessenger

/** The wallet: its page from the backend, the chosen amount, the withdraw (its ad comes after the request). */
class WithdrawViewModel : WithdrawBaseViewModel() {
    val pageData = MutableLiveData<WithdrawPageBean>()
    /** The money and exp a withdraw brought, for the result animation. */
    val redAndExpData = EventLiveData<WithdrawResult>()
    val messageData = EventLiveData<String>()
    val loginRequired = EventLiveData<Boolean>()
    /** Any answer to a withdraw: a [WithdrawResult] or the refusal. */
    val withdrawResult = EventLiveData<Any>()
    private var selected: MoneyBean? = null

    override val adBeforeWithdraw = false

    /** The wallet shows its own result animation. */
    override fun successDialogType(): Int = 1

    fun refreshData() {
        ApiClient.post("api/wallet/page", emptyMap(), WithdrawPageBean::class.java, RequestManagerFailKT<WithdrawPageBean>({
            // A null page in the success callback is ignored, so the last page stays on screen.
            if (it != null) pageData.value = it
        }, { messageData.value = it.msg }))
    }

    fun selectMoney(bean: MoneyBean?) {
        selected = bean
    }

    fun withdraw(info: WithdrawInfoBean) = submit(info)

    override fun onWithdrawn(result: WithdrawResult) {
        // The base call posts withdrawSuccess first; the wallet's own events follow with the same
        // result.
        super.onWithdrawn(result)
        redAndExpData.value = result
        withdrawResult.value = result
    }

    override fun onRefused(fail: RequestFailInfo) {
        // A login refusal raises loginRequired instead of a message. A bind refusal shows nothing
        // here, because the base call below asks for binding. Every refusal still reaches
        // withdrawResult before the base class either asks for binding or ends the flow.
        if (fail.code == LOGIN_REQUIRED) loginRequired.value = true
        else if (fail.code != BIND_REQUIRED) messageData.value = fail.msg
        withdrawResult.value = fail
        super.onRefused(fail)
    }

    fun showMessage(message: String) = ToastMessenger.show(message)

    /** Signs in on the sign-in page, then reloads the page. */
    fun refreshAfterLogin() = openSignIn { refreshData() }

    /** A reward ad to earn what a withdraw lacks: its ecpm is rewarded by the backend, then the page reloads. */
    fun requestRewardAd(activity: Activity, position: Int) {
        AdHelper.showRewardAd(activity, "wallet_$position", object : AdHelper.AdListener {
            override fun onSuccess(ecpm: String?) {
                // The ecpm may be null and is sent as it is; only a successful report reloads the
                // page, so the page shows what the reward changed.
                ApiClient.post("api/drama/reward", mapOf("ecpm" to ecpm), Any::class.java,
                    RequestManagerFailKT<Any>({ refreshData() }, { messageData.value = it.msg }))
            }

            // An ad that fails or closes early is only logged: nothing is reported and the page is
            // not reloaded.
            override fun onFail(errorCode: Int, errorMsg: String) = Logger.e("WithdrawViewModel", "reward ad: $errorCode $errorMsg")
        })
    }

    fun clear() {
        selected = null
    }
}
