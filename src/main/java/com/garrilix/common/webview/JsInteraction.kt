/*
 * Offers a close() method to page scripts that either passes the close to a host listener or
 * finishes the activity.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import unnamed.JsCallbackListener

/** Base of the pages' JS bridges. */
open class JsInteraction(private val activity: Activity) {
    private var listener: JsCallbackListener? = null

    /** A host that shows the page in a view of its own (not the whole activity) takes its close. */
    fun setJsHbyListener(l: JsCallbackListener) {
        listener = l
    }

    /** Closes the page. */
    @JavascriptInterface
    open fun close() {
        // The elvis falls through to finish() only when no listener was set.
        listener?.close() ?: activity.finish()
    }
}
