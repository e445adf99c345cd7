// Stand-in for the CSJ (Pangle) ad SDK's ad loader: a splash ad loads when the SDK is initialised.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class TTAdNative(private val context: Context) {
    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(ad: CSJSplashAd)
        fun onSplashLoadFail(error: CSJAdError)
        fun onSplashRenderSuccess(ad: CSJSplashAd)
        fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError)
    }

    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) {
        Handler(Looper.getMainLooper()).post {
            if (!TTAdSdk.isInitSuccess() || slot.codeId.isEmpty()) {
                listener.onSplashLoadFail(CSJAdError(4001, "sdk not initialised or no code id"))
                return@post
            }
            val ad = CSJSplashAd(context, slot.codeId)
            listener.onSplashLoadSuccess(ad)
            listener.onSplashRenderSuccess(ad)
        }
    }
}
