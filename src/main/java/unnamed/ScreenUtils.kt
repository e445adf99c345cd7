/*
 * Display helpers that read metrics from the given context or, when it is null, from the metrics
 * saved by init, plus window flags that hide the system bars or lay content under them. With no
 * context and before init, sizes come back as 0 and dp converts at density 1.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager

object ScreenUtils {
    /**
     * Saved by init and read only when a call passes a null context.
     */
    private var metrics: DisplayMetrics? = null

    /** Keeps the display metrics of [context] for callers that have no context at hand. */
    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    private fun metricsOf(context: Context?): DisplayMetrics? = context?.resources?.displayMetrics ?: metrics

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        val density = metricsOf(context)?.density ?: 1f
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28
        // px.
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metricsOf(context)?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metricsOf(context)?.heightPixels ?: 0

    @JvmStatic
    fun hideStatusBar(window: Window?) {
        // FLAG_FULLSCREEN hides the status bar for this window only, and a null window does
        // nothing.
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Lays the activity's content out under the system bars. */
    @JvmStatic
    fun applyImmersive(activity: Activity) {
        // ORing keeps flags set earlier, such as the ones hideNavigationBar adds.
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @JvmStatic
    fun hideNavigationBar(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        // Sticky immersive lets a swipe bring the bar back for a while, after which it hides
        // again; a missing activity or window does nothing.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
