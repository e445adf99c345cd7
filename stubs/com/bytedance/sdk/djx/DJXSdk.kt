// Stand-in for the DJX short-drama content SDK (not served here): init takes the settings JSON; start needs them
// and a connected network, and answers on the main thread; service() gives its dramas.
package com.bytedance.sdk.djx

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

object DJXSdk {
    fun interface StartListener {
        fun onStartComplete(isSuccess: Boolean, message: String)
    }

    private var context: Context? = null
    private var settings: JSONObject? = null
    var isStarted = false
        private set

    @JvmStatic
    fun init(context: Context, settingsJson: String) {
        this.context = context.applicationContext
        settings = JSONObject(settingsJson)
    }

    fun service(): DJXService = DJXService

    @JvmStatic
    fun start(listener: StartListener) {
        val ctx = context
        val connectivity = ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        val online = connectivity?.activeNetworkInfo?.isConnected == true
        // Success here depends only on the settings' app_id and the connection state, with no
        // request to the content service, unlike the real SDK, which starts against that service.
        val (ok, message) = when {
            ctx == null || settings?.optString("app_id").isNullOrEmpty() -> false to "settings not loaded"
            !online -> false to "network unavailable"
            else -> true to "success"
        }
        isStarted = ok
        Handler(Looper.getMainLooper()).post { listener.onStartComplete(ok, message) }
    }
}
