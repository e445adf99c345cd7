/*
 * Builds an app-details settings intent for this package, using a URI with the package scheme, and
 * starts it from the activity; a null activity does nothing.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the app's page in the system settings (to grant a permission refused before). */
object SettingsNavigator {
    @JvmStatic
    fun openSettings(activity: Activity?) {
        activity ?: return
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
