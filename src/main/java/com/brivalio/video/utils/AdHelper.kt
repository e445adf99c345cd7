/*
 * Loads and shows ads through the ad SDK. Reward ads are loaded on demand and shown as soon as
 * they load, and the listener learns the outcome only when the ad closes. The float tip ad uses
 * one shared slot: prepare loads it and show consumes it. Whichever of the two runs second
 * actually puts the ad up. The waiting activity is held weakly, so a pending tip never keeps a
 * closed screen alive.
 */
package com.brivalio.video.utils

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.common.app.AppConfig
import unnamed.Logger
import java.lang.ref.WeakReference

/** The app's reward ads and the float tip ad, over the ad SDK. */
object AdHelper {
    private const val TAG = "AdHelper"
    const val REWARD_CODE_ID = "reward_video"
    const val FLOAT_TIP_CODE_ID = "float_tip"
    /** The ad was closed before it had played to its end. */
    const val CODE_NOT_REWARDED = -2

    interface AdListener {
        fun onSuccess(ecpm: String?)
        fun onFail(errorCode: Int, errorMsg: String)
    }

    private var tipAd: TTFullScreenVideoAd? = null
    private var tipActivity: WeakReference<Activity>? = null

    /** A reward ad; with [isCheckAuditing], while ads are off (app review) the reward comes without one. */
    fun showAd(activity: Activity, scene: String, isCheckAuditing: Boolean, adListener: AdListener) {
        // With the check on and ads disabled, onSuccess gets a null ecpm, the same call a watched
        // ad would make.
        if (isCheckAuditing && !AppConfig.instance.isAdEnabled) adListener.onSuccess(null)
        else showRewardAd(activity, scene, adListener)
    }

    /** Shows a reward ad; [listener] gets its ecpm once it has played to its end. */
    fun showRewardAd(activity: Activity, scene: String, listener: AdListener) {
        Logger.log(TAG, "showRewardAd scene=$scene")
        adNative(activity).loadRewardVideoAd(slot(REWARD_CODE_ID), object : TTAdNative.VideoAdListener<TTRewardVideoAd> {
            override fun onError(code: Int, msg: String) = listener.onFail(code, msg)

            override fun onVideoAdLoad(ad: TTRewardVideoAd) {
                // A flag for each loaded ad: set by the reward check and read only on close, so a
                // close without a verified reward counts as a failure.
                var rewarded = false
                ad.setInteractionListener(object : TTVideoAd.InteractionListener {
                    override fun onAdShow() {}

                    override fun onRewardVerify(rewardVerify: Boolean) {
                        rewarded = rewardVerify
                    }

                    // The listener hears about a shown ad only here, at close; a load error goes
                    // to onFail instead, and then nothing is shown.
                    override fun onAdClose() =
                        if (rewarded) listener.onSuccess(ad.ecpm) else listener.onFail(CODE_NOT_REWARDED, "ad closed early")
                })
                ad.show(activity)
            }
        })
    }

    /** The reward ad before a WeChat sign-in; while ads are off (app review) the sign-in goes on without one. */
    fun showRewardAdForWx(activity: Activity, scene: String, listener: AdListener) = showAd(activity, scene, true, listener)

    /** Loads the float tip ad that [show] puts up. */
    fun prepare(context: Context) {
        adNative(context).loadFullScreenVideoAd(slot(FLOAT_TIP_CODE_ID), object : TTAdNative.VideoAdListener<TTFullScreenVideoAd> {
            override fun onError(code: Int, msg: String) = Logger.e(TAG, "float tip ad: $code $msg")

            override fun onVideoAdLoad(ad: TTFullScreenVideoAd) {
                tipAd = ad
                // If show was called before the load finished, the remembered activity gets the ad
                // now; if that activity is gone, the ad waits for the next show.
                tipActivity?.get()?.let { show(it) }
            }
        })
    }

    /** Shows the prepared float tip ad, or shows it as soon as it has loaded. */
    fun show(activity: Activity) {
        val ad = tipAd
        // Not loaded yet: remember the activity (a later call replaces it) so that the load in
        // prepare shows the ad.
        if (ad == null) {
            tipActivity = WeakReference(activity)
            return
        }
        // Both fields are cleared before showing, so each loaded ad is shown at most once; on a
        // finishing activity it is dropped unshown.
        tipAd = null
        tipActivity = null
        if (!activity.isFinishing) ad.show(activity)
    }

    private fun adNative(context: Context) = TTAdSdk.getAdManager().createAdNative(context)

    private fun slot(codeId: String) = AdSlot.Builder().setCodeId(codeId).build()
}
