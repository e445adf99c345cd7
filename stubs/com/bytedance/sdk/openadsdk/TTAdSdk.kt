// Stand-in for the CSJ (Pangle) ad SDK, which can't be had here: only what the app's ad layer calls. Init needs an
// app id; splash ads "load" once it is initialised, "show" as a plain box and report shown and closed.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object TTAdSdk {
    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    var config: TTAdConfig? = null
        private set

    @JvmStatic
    fun init(context: Context, config: TTAdConfig, callback: InitCallback) {
        val main = Handler(Looper.getMainLooper())
        // Any non-empty app id succeeds without the network request the real SDK makes.
        if (config.appId.isEmpty()) {
            main.post { callback.fail(4000, "app id missing") }
            return
        }
        this.config = config
        main.post { callback.success() }
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = config != null

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager
}
