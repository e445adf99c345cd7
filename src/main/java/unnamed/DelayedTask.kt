/*
 * One action with no arguments; because it is a fun interface, a Kotlin lambda can stand for it.
 */
package unnamed

/** A piece of work run later on the main thread (TaskScheduler, MainHandlerHolder). */
fun interface DelayedTask {
    fun run()
}
