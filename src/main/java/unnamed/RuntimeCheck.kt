/*
 * Compares the calling thread's looper with the main looper. A thread without a looper has none,
 * so it counts as off the main thread and is logged under its name.
 */
package unnamed

import android.os.Looper
import android.util.Log

/**
 * Statistics changes its counters only on the main thread (lifecycle callbacks and posted ticks);
 * check() tells whether the caller is on it and logs when it is not.
 */
object RuntimeCheck {
    @JvmStatic
    fun check(): Boolean {
        val onMain = Looper.myLooper() == Looper.getMainLooper()
        if (!onMain) Log.w("RuntimeCheck", "called off the main thread: ${Thread.currentThread().name}")
        return onMain
    }
}
