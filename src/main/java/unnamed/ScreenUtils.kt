package unnamed

import android.content.Context
import android.util.DisplayMetrics

object ScreenUtils {
    private var metrics: DisplayMetrics? = null

    /** Keeps the display metrics of [context] for callers that have no context at hand. */
    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        val density = (context?.resources?.displayMetrics ?: metrics)?.density ?: 1f
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context?.resources?.displayMetrics ?: metrics)?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = (context?.resources?.displayMetrics ?: metrics)?.heightPixels ?: 0
}
