/*
 * Holds the queued report Observables and their pending flags for ExpTipHolder, and issues the
 * reward and active-time requests through ApiRequest.
 */
package com.brivalio.v.show.ui.fragment.holder

import com.garrilix.common.bean.ActiveReportingBean
import com.garrilix.common.network.mvvm.RequestCallbacks
import io.reactivex.Observable
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.ApiRequest
import unnamed.PreferenceStore

class ExpTipViewModel : BaseViewModel() {
    var reportOnForegroundObservable: Observable<Any>? = null
    var isReportOnForegroundPending = false
    var appInForegroundObservable: Observable<Any>? = null
    var isAppInForegroundPending = false

    fun requestReward(rewardType: Int, callback: RequestCallbacks.ResultCallback<ActiveReportingBean>) {
        //奖励
        var isFirstStartApp =
            PreferenceStore.getBoolean("KEY_IS_FIRST_START_APP", true)
        // The first call ever sends 1 as the first-start flag and every later call sends 0,
        // because the stored value is set to false right after the request is issued, whatever its
        // outcome.
        ApiRequest.with(this).requestReward(
            rewardType,
            if (isFirstStartApp) 1 else 0,
            callback
        )
        PreferenceStore.putBoolean("KEY_IS_FIRST_START_APP", false)
    }

    fun reportForegroundTime(activeTime: Long, callback: RequestCallbacks.ResultCallback<ActiveReportingBean>) {
        ApiRequest.with(this).reportActiveTime(activeTime, callback)
    }

}
