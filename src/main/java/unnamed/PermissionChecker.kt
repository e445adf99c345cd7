/*
 * Holds the read and write calendar permissions and reports whether both are granted.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** The calendar permissions the clock-in reminder needs. */
object PermissionChecker {
    @JvmField
    val CALENDAR = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    @JvmStatic
    fun hasPermission(activity: Activity?): Boolean = activity != null &&
        CALENDAR.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
}
