/*
 * Passes position to AdLoader's interstitial call and keeps no state between calls. The fallback
 * lambda logs position and listener, and listener is used nowhere else.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import unnamed.AdLoader
import unnamed.Logger

/** Puts up the interstitial (full-screen) ad of a position. */
class InterFullSinglePresenter private constructor() {

    fun showAd(position: Int, listener: Any?, activity: Activity) {
        AdLoader.showInterFullAd(activity, position) { Logger.e("InterFullSingle", "no ad for $position ($listener)") }
    }

    companion object {
        @JvmStatic
        fun get(activity: Activity): InterFullSinglePresenter = InterFullSinglePresenter()
    }
}
