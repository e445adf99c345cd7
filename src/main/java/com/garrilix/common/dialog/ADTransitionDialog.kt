/*
 * Puts up a full-screen translucent notice, then after SHOW_MS closes it on the main thread and
 * calls the caller's continuation.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

/** A short "the ad is coming" screen before a reward ad. */
object ADTransitionDialog {
    const val SHOW_MS = 1000L

    /** Shows the notice for [SHOW_MS], then closes it and runs [onDone]. */
    fun show(activity: Activity?, onDone: () -> Unit) {
        // Returns without calling onDone, so the caller's next step doesn't run when the activity
        // is missing or finishing.
        if (activity == null || activity.isFinishing) return
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        // Not cancelable, so back can't close it before the delay ends and skip onDone.
        dialog.setCancelable(false)
        dialog.setContentView(TextView(activity).apply {
            text = "即将进入视频，看完可加速提现"
            textSize = 18f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC000000"))
            gravity = Gravity.CENTER
        })
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.dismiss()
            onDone()
        }, SHOW_MS)
    }
}
