/*
 * Looks up the platform's status_bar_height dimension by name and converts it to pixels for this
 * device.
 */
package unnamed

import android.content.Context

object DisplayUtils {
    /** The system status bar's height in px, 0 where the system has none. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when no such resource exists.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
