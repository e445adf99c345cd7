/*
 * Each call keeps its own last-click time inside the listener it sets, so every view throttles
 * separately from the others.
 */
package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that ignores clicks coming within [interval] ms of the last one it let through. */
fun View.throttleClick(interval: Long = 500L, block: (View) -> Unit) {
    // Starting at -interval lets the very first click through, even right after boot.
    var last = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last < interval) return@setOnClickListener
        last = now
        block(it)
    }
}
