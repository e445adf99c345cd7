/*
 * Writes the height into the view's current layout params and sets them back so that a relayout
 * follows.
 */
package unnamed

import android.view.View

object StatusBarUtils {
    /** Gives [view] the height [height] px (a spacer as tall as the status bar). */
    @JvmStatic
    fun setHeight(view: View, height: Int) {
        // A view without layout params, such as one never attached to a parent, fails here.
        val params = view.layoutParams
        params.height = height
        view.layoutParams = params
    }
}
