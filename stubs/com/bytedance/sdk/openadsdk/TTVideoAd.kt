// Stand-in for the CSJ (Pangle) ad SDK's video ads (reward and full-screen), which can't be had here: each shows as a
// plain box over the activity and reports shown and closed; a reward ad that plays to its end reports rewarded.
// A tap on the box closes it early.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

/**
 * Shows a plain box instead of a downloaded video. Its ecpm is fixed per code id, 100 to 999 taken
 * from the id's hash, where the real SDK reports each loaded ad's own price.
 */
open class TTVideoAd internal constructor(val codeId: String, private val rewards: Boolean) {
    interface InteractionListener {
        fun onAdShow()
        fun onRewardVerify(rewardVerify: Boolean) {}
        fun onAdClose()
    }

    /** The price the ad was bought at (per thousand shows), from its slot's bid. */
    val ecpm: String = (100 + codeId.hashCode().and(0x7fff) % 900).toString()
    private var listener: InteractionListener? = null

    fun setInteractionListener(listener: InteractionListener) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        val handler = Handler(Looper.getMainLooper())
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        var playedToEnd = false
        val end = Runnable { playedToEnd = true; dialog.dismiss() }
        dialog.setContentView(TextView(activity).apply {
            text = "广告"
            textSize = 28f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#3F51B5"))
            gravity = Gravity.CENTER
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setOnDismissListener {
            handler.removeCallbacks(end)
            if (rewards) listener?.onRewardVerify(playedToEnd)
            listener?.onAdClose()
        }
        dialog.show()
        listener?.onAdShow()
        handler.postDelayed(end, DURATION_MS)
    }

    companion object {
        const val DURATION_MS = 5000L
    }
}

class TTRewardVideoAd(codeId: String) : TTVideoAd(codeId, true)

class TTFullScreenVideoAd(codeId: String) : TTVideoAd(codeId, false)
