// Stand-in for the CSJ (Pangle) ad SDK's mediation state of a splash ad.
package com.bytedance.sdk.openadsdk.mediation

import com.bytedance.sdk.openadsdk.CSJSplashAd

class MediationSplashManager(private val ad: CSJSplashAd) {
    /** Loaded and not shown yet. */
    fun isReady(): Boolean = !ad.isShown
}
