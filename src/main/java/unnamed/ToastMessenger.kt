/*
 * Posts toasts to the main thread through the app context, so any thread may call. Null or empty
 * text shows nothing, and a warning is a long toast.
 */
package unnamed

import android.widget.Toast
import com.garrilix.common.app.AppConfig

object ToastMessenger {
    @JvmStatic
    @JvmOverloads
    fun show(msg: String?, isLong: Boolean = false) {
        if (msg.isNullOrEmpty()) return
        MainHandlerHolder.post {
            Toast.makeText(AppConfig.appContext, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showWarning(msg: String) = show(msg, true)
}
