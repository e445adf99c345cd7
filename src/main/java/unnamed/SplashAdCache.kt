/*
 * One shared instance keeps at most one preloaded ad and one callback. put replaces the ad, and
 * getCachedAd hands it out and empties the slot. The load side reports finish or timeout to
 * whatever callback is set at that moment, so with none set the report is lost. Calls are not
 * synchronized, so they are expected from one thread.
 */
package unnamed

import com.bytedance.sdk.openadsdk.CSJSplashAd

/** Holds a preloaded splash ad until a splash screen takes it. */
class SplashAdCache {
    interface SplashAdCallback {
        fun onFinished()
        fun onTimeout()
    }

    private var callback: SplashAdCallback? = null
    private var cachedAd: CSJSplashAd? = null

    fun setCallback(cb: SplashAdCallback) {
        callback = cb
    }

    fun removeCallback() {
        callback = null
    }

    /** Drops [cb] if it is still the one set (a later screen may have set its own). */
    fun removeCallback(cb: SplashAdCallback?) {
        // Compares by identity, so a screen that removes itself cannot drop a newer screen's
        // callback.
        if (callback === cb) callback = null
    }

    fun put(ad: CSJSplashAd) {
        cachedAd = ad
    }

    /** Hands the preloaded ad over once. */
    fun getCachedAd(): CSJSplashAd? = cachedAd.also { cachedAd = null }

    fun clear() {
        cachedAd = null
    }

    /** A splash ad finished showing. */
    fun onAdFinished() {
        callback?.onFinished()
    }

    /** The preload did not bring an ad. */
    fun onLoadTimeout() {
        callback?.onTimeout()
    }

    companion object {
        @JvmField
        val instance = SplashAdCache()
    }
}
