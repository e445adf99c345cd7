// Stand-in for the CSJ (Pangle) ad SDK's banner ad, which can't be had here: a plain strip that says it is an ad.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

class TTBannerAd(context: Context, val codeId: String) {
    /**
     * This is a fixed label, not a downloaded creative as in the real SDK.
     */
    val bannerView: View = TextView(context).apply {
        text = "广告"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#3F51B5"))
        gravity = Gravity.CENTER
        minHeight = (60 * context.resources.displayMetrics.density).toInt()
    }
}
