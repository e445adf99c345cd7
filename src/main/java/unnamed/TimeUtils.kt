/*
 * Gives the current time as epoch milliseconds or as text in the device's default locale; each
 * format call builds its own formatter, so calls share no state.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** Epoch milliseconds. */
    fun now(): Long = System.currentTimeMillis()

    /** The current time in [pattern], e.g. "yyyy-MM-dd". */
    fun formatNow(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
}
