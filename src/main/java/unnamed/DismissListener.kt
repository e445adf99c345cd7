/*
 * One hook with no arguments; implementers put whatever must follow a dialog's closing here.
 */
package unnamed

/** Told when a dialog is dismissed. */
interface DismissListener {
    fun onDismissed()
}
