/*
 * Keeps the last accepted time per key in a map guarded by the object's lock. It uses the clock
 * counted from boot, so changing the wall clock has no effect. Keys are never removed.
 */
package unnamed

import android.os.SystemClock

/** Drops an action repeated sooner than its interval after the last one let through. */
object ThrottleUtils {
    private const val CLICK_INTERVAL = 500L
    private val lastTimes = HashMap<String, Long>()

    /** A click, at most one every 500 ms. */
    @JvmStatic
    fun isAllowed(): Boolean = isIntervalPassed("click", CLICK_INTERVAL)

    @JvmStatic
    @Synchronized
    fun isIntervalPassed(key: String, intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        // With 500 ms, a call at 1000 after one at 700 is dropped, while one at 1200 passes and
        // becomes the new mark.
        if (last != null && now - last in 0 until intervalMs) return false
        lastTimes[key] = now
        return true
    }
}
