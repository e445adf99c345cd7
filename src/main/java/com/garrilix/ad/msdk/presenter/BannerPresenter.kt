/*
 * get makes a fresh presenter each time, so setConfig must run on the same instance that later
 * shows the banner; autoRefresh and extra are only logged.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.view.ViewGroup
import unnamed.AdLoader
import unnamed.AdParams
import unnamed.Logger

/** Puts a banner of the scene [setConfig] names into a container (AdLoader.loadAd). */
class BannerPresenter private constructor() {
    /**
     * Empty until setConfig runs, and passed as it is to the loader.
     */
    private var scene = ""

    fun setConfig(autoRefresh: Boolean, scene: String, extra: String) {
        this.scene = scene
        Logger.log("BannerPresenter", "scene=$scene autoRefresh=$autoRefresh $extra")
    }

    fun showBanner(activity: Activity, container: ViewGroup) {
        AdLoader.loadAd(activity, container, AdParams(scene))
    }

    companion object {
        @JvmStatic
        fun get(activity: Activity): BannerPresenter = BannerPresenter()
    }
}
