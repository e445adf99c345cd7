/*
 * Posts one config request; on success stores the answer in the shared instance that UserState
 * reads, then lets the splash go on with source 0 and an empty key, or else hands over the failure
 * message.
 */
package unnamed

import com.garrilix.common.bean.AppConfigBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT

/** Loads the app config from the backend and tells [view] to go on to the ads, or why it failed. */
class AdSwitchConfig(private val view: SplashView) {

    fun load() {
        ApiClient.post("api/app/config", emptyMap(), AppConfigBean::class.java, RequestManagerFailKT<AppConfigBean>(
            successKT = {
                instance = it ?: AppConfigBean()
                view.onRequestAd(0, "")
            },
            failKT = { view.onAdError(it.msg) }
        ))
    }

    companion object {
        /** The config last loaded. */
        @JvmField
        var instance: AppConfigBean = AppConfigBean()
    }
}
