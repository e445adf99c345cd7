/*
 * Checks whether an activity can still be used; null gives false.
 */
package unnamed

import android.app.Activity

object ActivityUtils {
    /** The activity is neither finishing nor destroyed. */
    @JvmStatic
    fun isAvailable(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed
}
