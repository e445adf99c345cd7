// Stand-in for the CSJ (Pangle) ad SDK's ad loader: splash, banner, reward and full-screen ads load when the SDK is initialised.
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

    /** Answers a loaded ad, or a load error as ([code], [msg]). */
    interface VideoAdListener<T : TTVideoAd> {
        fun onError(code: Int, msg: String)
        fun onVideoAdLoad(ad: T)
    }

    interface BannerAdListener {
        fun onError(code: Int, msg: String)
        fun onBannerLoad(ad: TTBannerAd)
    }

    fun loadBannerAd(slot: AdSlot, listener: BannerAdListener) {
        Handler(Looper.getMainLooper()).post {
            if (!TTAdSdk.isInitSuccess() || slot.codeId.isEmpty()) listener.onError(4001, "sdk not initialised or no code id")
            else listener.onBannerLoad(TTBannerAd(context, slot.codeId))
        }
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: VideoAdListener<TTRewardVideoAd>) = loadVideo(slot, listener, ::TTRewardVideoAd)

    fun loadFullScreenVideoAd(slot: AdSlot, listener: VideoAdListener<TTFullScreenVideoAd>) =
        loadVideo(slot, listener, ::TTFullScreenVideoAd)

    private fun <T : TTVideoAd> loadVideo(slot: AdSlot, listener: VideoAdListener<T>, make: (String) -> T) {
        Handler(Looper.getMainLooper()).post {
            // Every load succeeds at once if the SDK is initialised and the code id is set; the
            // real SDK requests an ad and can fail with no fill.
            if (!TTAdSdk.isInitSuccess() || slot.codeId.isEmpty()) listener.onError(4001, "sdk not initialised or no code id")
            else listener.onVideoAdLoad(make(slot.codeId))
        }
    }

    /**
     * The timeout is ignored here, unlike the real SDK, which fails a load that runs past it.
     */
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
