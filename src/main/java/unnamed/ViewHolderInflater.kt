/*
 * Inflates with the parent's context, so the item gets the parent's theme and layout params, and
 * leaves the adding to the adapter.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewHolderInflater {
    /** An item view of [layoutId], laid out for [parent] but not added to it. */
    fun inflateItemView(parent: ViewGroup, @LayoutRes layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
