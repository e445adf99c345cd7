/*
 * Shows a short centered toast whose custom TextView holds an optional title line above the
 * message. The last toast is kept, so each show cancels the previous one first and this object
 * never has two showing.
 */
package com.brivalio.v.show.ui.util

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.garrilix.common.app.AppConfig

/** A toast with a title line over its text (the usage-time exp toast); one at a time. */
object ToastCustomViewHelper {
    private var toast: Toast? = null

    fun show(title: String?, text: String) {
        hide()
        val context = AppConfig.appContext
        val view = TextView(context).apply {
            // A null title is dropped, so only the text shows, without a blank first line.
            this.text = listOfNotNull(title, text).joinToString("\n")
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC000000"))
            setPadding(40, 24, 40, 24)
        }
        @Suppress("DEPRECATION")
        toast = Toast(context).apply {
            this.view = view
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    fun hide() {
        toast?.cancel()
        toast = null
    }
}
