/*
 * One handler on the main looper, shared by TaskScheduler, ToastMessenger and ImageLoader, so the
 * work they post always runs on the UI thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainHandlerHolder {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    /** Runs [task] on the main thread. */
    @JvmStatic
    fun post(task: DelayedTask) {
        handler.post { task.run() }
    }
}
