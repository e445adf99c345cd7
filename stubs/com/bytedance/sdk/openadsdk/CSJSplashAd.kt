// Stand-in for the CSJ (Pangle) ad SDK's splash ad: shows a plain box for five seconds, then closes itself;
// skip() closes it at once.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.openadsdk.mediation.MediationSplashManager

class CSJSplashAd(private val context: Context, val codeId: String) {
    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd)
        fun onSplashAdClick(ad: CSJSplashAd)
        fun onSplashAdClose(ad: CSJSplashAd, closeType: Int)
    }

    private var listener: SplashAdListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val countDown = Runnable { close(CLOSE_COUNT_DOWN_OVER) }
    var isShown = false
        private set
    private var closed = false

    fun setSplashAdListener(listener: SplashAdListener) {
        this.listener = listener
    }

    fun getMediationManager(): MediationSplashManager = MediationSplashManager(this)

    fun showSplashView(container: ViewGroup) {
        isShown = true
        // This draws a fixed 广告 label, where the real SDK renders an ad creative it has
        // downloaded.
        val view = TextView(context).apply {
            text = "广告"
            textSize = 28f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#3F51B5"))
            gravity = Gravity.CENTER
            setOnClickListener { listener?.onSplashAdClick(this@CSJSplashAd) }
        }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        listener?.onSplashAdShow(this)
        handler.postDelayed(countDown, 5000)
    }

    fun skip() = close(CLOSE_SKIP)

    private fun close(type: Int) {
        if (closed) return
        closed = true
        handler.removeCallbacks(countDown)
        listener?.onSplashAdClose(this, type)
    }

    companion object {
        const val CLOSE_SKIP = 1
        const val CLOSE_COUNT_DOWN_OVER = 2
    }
}
