/*
 * Queues event strings under a lock, and on flush sends them all to AppLog before emptying the
 * queue.
 */
package unnamed

import com.bytedance.applog.AppLog

/** Events with values (event:value:…), kept until [flush] hands them to AppLog. */
object AnalyticsHelper {
    private val pending = mutableListOf<String>()

    @JvmStatic
    fun track(event: String, vararg values: String) = synchronized(pending) {
        // For example, track("a", "1", "2") queues "a:1:2".
        pending += (listOf(event) + values).joinToString(":")
    }

    @JvmStatic
    fun flush() = synchronized(pending) {
        pending.forEach { AppLog.onEventV3(it) }
        pending.clear()
    }
}
