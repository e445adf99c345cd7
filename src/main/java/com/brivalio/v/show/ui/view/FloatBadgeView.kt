/*
 * Base for the drama tab's floating badges. Besides its own text, each badge owns a separate label
 * TextView placed into an outside container, plus a main-thread Handler that schedules hides.
 * Subclasses call showLabel to show a message, timed or not, and override onPageResume to react
 * each time the bound page resumes. Binding to a lifecycle also drops every pending callback when
 * the page is destroyed.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the drama tab's float views: a badge that shows a label (a reward, a red packet) in the float container.
 * Bound to the page, it hears when the page shows and drops its pending callbacks with it.
 */
open class FloatBadgeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    protected val mainHandler = Handler(Looper.getMainLooper())
    val label: TextView = TextView(context).apply {
        visibility = GONE
        gravity = Gravity.CENTER
        textSize = 18f
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#E20000"))
        setPadding(32, 16, 32, 16)
    }
    private val hideLabel = Runnable { label.visibility = GONE }

    /**
     * A view can have only one parent, so the label is detached from any previous container before
     * it is added to this one.
     */
    fun setFloatViewContainer(container: ViewGroup) {
        (label.parent as? ViewGroup)?.removeView(label)
        container.addView(label, ViewGroup.LayoutParams(WRAP, WRAP))
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) onPageResume()
            if (event == Lifecycle.Event.ON_DESTROY) mainHandler.removeCallbacksAndMessages(null)
        })
    }

    /** The page is shown (again). */
    protected open fun onPageResume() {}

    /** Shows [text] in the label; after [ms] (0: until [dismiss]) hides it and runs [then]. */
    protected fun showLabel(text: CharSequence, ms: Long = 0, then: () -> Unit = {}) {
        label.text = text
        label.visibility = VISIBLE
        // Cancelling the earlier hide keeps an older timer from hiding the new text early. For
        // example, showLabel with 1000 ms hides the label a full second after the latest call.
        mainHandler.removeCallbacks(hideLabel)
        if (ms > 0) {
            mainHandler.postDelayed(hideLabel, ms)
            mainHandler.postDelayed({ then() }, ms)
        }
    }

    fun dismiss() {
        label.visibility = GONE
    }

    companion object {
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
