/*
 * Puts the ad SDK's start and cleanup behind static calls. init packs the traffic group into the
 * config's JSON data. It maps the SDK's outcome to a single callback: code 0 for success, the
 * SDK's own code otherwise. release ignores its arguments except for logging and clears the cached
 * splash ad.
 */
package com.garrilix.ad.msdk

import android.app.Application
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.json.JSONObject
import unnamed.SplashAdCache

/** Starts the ad SDK with the traffic group from the app config. */
object AdSdkLauncher {
    const val AD_APP_ID = "5446257"

    fun interface InitCallback {
        fun onResult(code: Int, message: String?)
    }

    @JvmStatic
    fun init(app: Application, groupKey: String?, groupValue: String?, cb: InitCallback, debug: Boolean) {
        // Null group parts become empty strings, so the data always carries both keys.
        val group = JSONObject().put("group_key", groupKey ?: "").put("group_value", groupValue ?: "")
        val config = TTAdConfig.Builder().appId(AD_APP_ID).debug(debug).data(group.toString()).build()
        TTAdSdk.init(app, config, object : TTAdSdk.InitCallback {
            override fun success() = cb.onResult(0, "success")
            override fun fail(code: Int, msg: String?) = cb.onResult(code, msg)
        })
    }

    /** Drops what the ad layer holds (the preloaded splash ad) after an error. */
    @JvmStatic
    fun release(app: Application, extra: Any?, flag: Boolean) {
        Log.d("GMAd-Init", "release() extra = $extra, flag = $flag")
        SplashAdCache.instance.clear()
    }
}
