/*
 * Loads a reward video whose code id is built from the request's type and position, and shows it
 * as soon as it loads. get makes a new presenter each time, and the presenter holds no state. The
 * caller's AdCallback is installed as the ad's interaction listener, so it receives the ad's
 * interaction events directly.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import unnamed.AdCallback
import unnamed.AdRequest
import unnamed.Logger

/** Puts up the reward video of an [AdRequest]; its events go to the [AdCallback]. */
class BestInterFullRewardAdPresenter private constructor() {

    fun load(activity: Activity, params: AdRequest, callback: AdCallback) {
        // For example, type "reward" and position 3 give the code id "reward_3".
        val slot = AdSlot.Builder().setCodeId("${params.type}_${params.position}").build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, object : TTAdNative.VideoAdListener<TTRewardVideoAd> {
            // A load failure is only logged and never reaches callback.
            override fun onError(code: Int, msg: String) = Logger.e("BestInterFullRewardAd", "$code $msg")

            override fun onVideoAdLoad(ad: TTRewardVideoAd) {
                ad.setInteractionListener(callback)
                ad.show(activity)
            }
        })
    }

    companion object {
        @JvmStatic
        fun get(activity: Activity): BestInterFullRewardAdPresenter = BestInterFullRewardAdPresenter()
    }
}
