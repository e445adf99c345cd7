/*
 * Holds the unlock dialog's views, looked up once from the root, and routes the unlock and close
 * clicks to a DramaIaaUnlockDialog handler; the WebView gets script enabled at construction.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DramaIaaUnlockDialog

class DialogDramaUnlockIaaBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val ivCover: ImageView = root.findViewById(R.id.ivCover)
    val tvWatchAdHint: TextView = root.findViewById(R.id.tvWatchAdHint)
    val tvTakeMaxRedpaperHint: TextView = root.findViewById(R.id.tvTakeMaxRedpaperHint)
    val tvDowntime: TextView = root.findViewById(R.id.tvDowntime)
    val btnUnlock: View = root.findViewById(R.id.btnUnlock)
    val behaviorWebView: WebView = root.findViewById(R.id.behaviorWebView)
    val tvBehaviorUnlockHint: TextView = root.findViewById(R.id.tvBehaviorUnlockHint)
    val lottieShouzhi: View = root.findViewById(R.id.lottieShouzhi)
    private val ivClose: View = root.findViewById(R.id.ivClose)

    /**
     * Each assignment installs fresh listeners that call the newly set handler, and assigning null
     * leaves both buttons doing nothing. The close view is private, so its click is reachable only
     * through this handler.
     */
    var clickHandler: DramaIaaUnlockDialog.DialogClickHandler? = null
        set(value) {
            field = value
            btnUnlock.setOnClickListener { value?.onUnlockClick() }
            ivClose.setOnClickListener { value?.onCloseClick() }
        }

    /** The captcha page runs script. */
    init {
        behaviorWebView.settings.javaScriptEnabled = true
    }
}
