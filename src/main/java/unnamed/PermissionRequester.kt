/*
 * Skips the request when the reminder is being turned off or both calendar permissions are already
 * held. Otherwise it asks through the fragment, so the answer arrives in the fragment's permission
 * result callback with requestCode.
 */
package unnamed

import androidx.fragment.app.Fragment

/** Asks for the calendar permissions when the reminder is being turned on ([enable]) and they are not held yet. */
class PermissionRequester {
    fun request(requestCode: Int, fragment: Fragment, enable: Boolean) {
        if (!enable || PermissionChecker.hasPermission(fragment.activity)) return
        @Suppress("DEPRECATION")
        fragment.requestPermissions(PermissionChecker.CALENDAR, requestCode)
    }
}
