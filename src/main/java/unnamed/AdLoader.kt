/*
 * Loads ads by code ID through TTAdSdk's ad manager. A banner goes into a given container, hidden
 * when loading fails; a full-screen video is shown as soon as it loads, with a callback when it
 * does not load.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/** Ads the screens put up by position code. */
object AdLoader {
    const val BANNER_CODE_ID = "banner"

    /** A banner in [container]; the container hides when none loads. */
    fun loadAd(activity: Activity?, container: ViewGroup?, params: AdParams) {
        // With no activity or no container, nothing is loaded.
        if (activity == null || container == null) return
        val slot = AdSlot.Builder().setCodeId(BANNER_CODE_ID).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerAd(slot, object : TTAdNative.BannerAdListener {
            override fun onError(code: Int, msg: String) {
                Logger.e("AdLoader", "banner for ${params.scene}: $code $msg")
                // The error is logged with the scene name, and the container is hidden so no empty
                // space stays.
                container.visibility = View.GONE
            }

            override fun onBannerLoad(ad: TTBannerAd) {
                // Old views are removed first, so loading again replaces the banner instead of
                // stacking another.
                container.removeAllViews()
                container.addView(ad.bannerView)
                container.visibility = View.VISIBLE
            }
        })
    }

    /** The full-screen (interstitial) ad of [adCode]; [onFail] when none loads. */
    fun showInterFullAd(activity: Activity, adCode: Int, onFail: () -> Unit) {
        // The numeric ad code is used as its decimal string, so 1024 becomes "1024".
        val slot = AdSlot.Builder().setCodeId(adCode.toString()).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, object : TTAdNative.VideoAdListener<TTFullScreenVideoAd> {
            override fun onError(code: Int, msg: String) = onFail()

            // The ad shows right away in the activity that asked for it; onFail is never called
            // after a successful load.
            override fun onVideoAdLoad(ad: TTFullScreenVideoAd) = ad.show(activity)
        })
    }
}
