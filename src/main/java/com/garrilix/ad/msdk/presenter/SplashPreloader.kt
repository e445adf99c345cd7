/*
 * Starts loading a splash ad before it is needed, so a later splash can take a ready one from
 * SplashAdCache. It uses the slot SplashAdPresenter builds and gives the SDK 3500 ms.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import unnamed.SplashAdCache

/** Loads a splash ad ahead of time into [SplashAdCache]. */
object SplashPreloader {
    @JvmStatic
    fun preloadSplash(activity: Activity) {
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(SplashAdPresenter.splashSlot(), object : TTAdNative.CSJSplashAdListener {
            // A loaded ad is not cached until it has rendered, and both failure callbacks report a
            // timeout to the cache.
            override fun onSplashLoadSuccess(ad: CSJSplashAd) {}
            override fun onSplashLoadFail(error: CSJAdError) = SplashAdCache.instance.onLoadTimeout()
            override fun onSplashRenderSuccess(ad: CSJSplashAd) = SplashAdCache.instance.put(ad)
            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) = SplashAdCache.instance.onLoadTimeout()
        }, 3500)
    }
}
