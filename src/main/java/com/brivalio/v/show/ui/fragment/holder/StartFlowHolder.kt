/*
 * Marks a fragment's start flow finished at its first ON_RESUME and runs the finish listener then,
 * or at once if the listener is set afterwards.
 */
package com.brivalio.v.show.ui.fragment.holder

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** The page's start flow: it has run once the page is first shown (resumed); then the finish listener runs. */
class StartFlowHolder(private val fragment: Fragment) {
    private var finished = false
    private var onFinish: (() -> Unit)? = null

    fun start() {
        // Lifecycle replays the events up to the current state to a new observer, so calling start
        // on a fragment that is already resumed still finishes the flow.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_RESUME) return
                fragment.lifecycle.removeObserver(this)
                finished = true
                onFinish?.invoke()
            }
        })
    }

    /** Runs [listener] when the flow finishes, or now if it has. */
    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
        if (finished) listener()
    }
}
