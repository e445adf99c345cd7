/*
 * Passes a full-screen ad request to AdLoader. provide makes a fresh presenter each time, and
 * extra appears only in the fallback lambda's log message.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import unnamed.AdLoader
import unnamed.Logger

/** Puts up the full-screen video ad of a position. */
class FullScreenPresenter private constructor() {

    fun showFullAd(adCode: Int, extra: Any?, activity: Activity) {
        AdLoader.showInterFullAd(activity, adCode) { Logger.e("FullScreen", "no ad for $adCode ($extra)") }
    }

    companion object {
        @JvmStatic
        fun provide(activity: Activity): FullScreenPresenter = FullScreenPresenter()
    }
}
