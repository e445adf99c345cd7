/*
 * Posts the task to the shared main handler after the delay, which counts on the uptime clock.
 */
package unnamed

object TaskScheduler {
    /** Runs [task] on the main thread after [delayMs]. */
    @JvmStatic
    fun schedule(task: DelayedTask, delayMs: Long) {
        MainHandlerHolder.handler.postDelayed({ task.run() }, delayMs)
    }
}
