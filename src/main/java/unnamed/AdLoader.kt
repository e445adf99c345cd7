package unnamed

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/** Ads the screens put up by position code. */
object AdLoader {
    /** The full-screen (interstitial) ad of [adCode]; [onFail] when none loads. */
    fun showInterFullAd(activity: Activity, adCode: Int, onFail: () -> Unit) {
        val slot = AdSlot.Builder().setCodeId(adCode.toString()).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, object : TTAdNative.VideoAdListener<TTFullScreenVideoAd> {
            override fun onError(code: Int, msg: String) = onFail()

            override fun onVideoAdLoad(ad: TTFullScreenVideoAd) = ad.show(activity)
        })
    }
}
