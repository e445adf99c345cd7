/*
 * Wraps three backend POSTs, each giving its path, form fields and response class. The caller's
 * callback goes straight to ApiClient, so success and failure both arrive there. Instances are
 * made per view model through with().
 */
package unnamed

import com.garrilix.common.bean.ActiveReportingBean
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestCallbacks
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** Requests made on behalf of a view model. */
class ApiRequest private constructor(private val vm: BaseViewModel) {

    /**
     * Sends the given version and extra string under those field names, and the answer parses as
     * UpdateInfoBean.
     */
    fun requestUpdateInfo(version: String, extra: String, cb: RequestCallbacks.ResultCallback<UpdateInfoBean>) {
        ApiClient.post("api/app/version", mapOf("version" to version, "extra" to extra), UpdateInfoBean::class.java, cb)
    }

    /** A reward of [rewardType] (2: back after a while away); [isFirst] 1 on the app's first start. */
    fun requestReward(rewardType: Int, isFirst: Int, cb: RequestCallbacks.ResultCallback<ActiveReportingBean>) {
        // Both flags go to the backend as given, with no range check here.
        ApiClient.post("api/user/restart_reward", mapOf("reward_type" to rewardType, "is_first" to isFirst), ActiveReportingBean::class.java, cb)
    }

    /** [seconds] of use, rewarded in exp. */
    fun reportActiveTime(seconds: Long, cb: RequestCallbacks.ResultCallback<ActiveReportingBean>) {
        // No range check is made, so zero or negative seconds are sent as they are.
        ApiClient.post("api/user/active_time", mapOf("seconds" to seconds), ActiveReportingBean::class.java, cb)
    }

    companion object {
        @JvmStatic
        fun with(vm: BaseViewModel): ApiRequest = ApiRequest(vm)
    }
}
