/*
 * Compares today with a date saved under the entry key, parsing both from yyyy-MM-dd so that they
 * fall at local midnight, and counts the whole days between them.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Dates of the clock-in page's entry (the interstitial shown on it, stored under [KEY_ENTER_DK]). */
object DateUtils {
    private const val KEY_ENTER_DK = "KEY_ENTER_DK"
    private const val PATTERN = "yyyy-MM-dd"

    /** Today as yyyy-MM-dd. */
    @JvmStatic
    fun getCurrentDate(): String = TimeUtils.formatNow(PATTERN)

    /** The stored entry date lies fewer than [days] days before today (false when none is stored). */
    @JvmStatic
    fun isWithinDays(days: Int): Boolean {
        val format = SimpleDateFormat(PATTERN, Locale.getDefault())
        // A missing, empty or unparsable stored date returns false.
        val entered = runCatching { format.parse(PreferenceStore.getString(KEY_ENTER_DK, "")) }.getOrNull() ?: return false
        val today = format.parse(getCurrentDate())!!
        // An entry three days ago with days 3 gives 3, not below 3, so false; two days ago gives
        // true, and a stored date after today gives a negative count, so true.
        return TimeUnit.MILLISECONDS.toDays(today.time - entered.time) < days
    }
}
