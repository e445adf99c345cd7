package unnamed

import android.os.SystemClock

/** Lets an action through unless another one passed less than 500 ms before it (fast repeated taps). */
object RewardGate {
    private const val GAP = 500L
    private var lastTime = -GAP

    @JvmStatic
    fun isAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastTime in 0 until GAP) return false
        lastTime = now
        return true
    }
}
