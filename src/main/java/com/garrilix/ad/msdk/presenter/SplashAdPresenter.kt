/*
 * Drives one splash ad from load to hand-off. A successful render shows the ad at once. A failed
 * load or render, or the ad's close, calls listener.onAdDismiss so that the launch goes on. pause
 * and stop hold back that hand-off while the screen is away: a close during that time only sets
 * closedWhilePaused, and resume then delivers it.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import unnamed.AdDismissListener
import unnamed.SplashAdCache
import unnamed.SplashAdController

/** Loads a splash ad and shows it in [container]; its end (or a failed load) hands on to [listener]. */
class SplashAdPresenter(
    private val activity: Activity,
    private val container: FrameLayout,
    private val listener: AdDismissListener,
    private val skipView: TextView
) : SplashAdController {
    @JvmField
    var adReady = false
    private var paused = false
    private var closedWhilePaused = false

    override fun load() {
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(splashSlot(), object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess(ad: CSJSplashAd) {
                adReady = true
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                Log.e(TAG, "splash load failed: ${error.code} ${error.msg}")
                listener.onAdDismiss()
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd) = showAd(ad)

            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) = listener.onAdDismiss()
        }, 3500)
    }

    fun showAd(ad: CSJSplashAd) {
        // On a finishing activity the ad is dropped without being shown.
        if (activity.isFinishing) return
        ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(ad: CSJSplashAd) {
                skipView.visibility = View.VISIBLE
            }

            override fun onSplashAdClick(ad: CSJSplashAd) {}

            override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                container.removeAllViews()
                skipView.visibility = View.GONE
                SplashAdCache.instance.onAdFinished()
                // A skip raises onAdSkipped and then still takes the normal dismiss path, so the
                // listener sees both.
                if (closeType == CSJSplashAd.CLOSE_SKIP) listener.onAdSkipped()
                // While paused, the dismiss waits for resume; otherwise it goes out now.
                if (paused) closedWhilePaused = true else listener.onAdDismiss()
            }
        })
        skipView.setOnClickListener { ad.skip() }
        // Cleared first so the container holds only this ad's view.
        container.removeAllViews()
        ad.showSplashView(container)
    }

    override fun pause() {
        paused = true
    }

    /** An ad that closed while the screen was away hands on now. */
    override fun resume() {
        paused = false
        if (closedWhilePaused) {
            closedWhilePaused = false
            listener.onAdDismiss()
        }
    }

    override fun stop() {
        // stop counts as a pause, so a close after stop is also delivered on resume.
        paused = true
    }

    companion object {
        private const val TAG = "SplashAdPresenter"
        const val SPLASH_CODE_ID = "splash_open"

        fun splashSlot(): AdSlot = AdSlot.Builder().setCodeId(SPLASH_CODE_ID).build()
    }
}
