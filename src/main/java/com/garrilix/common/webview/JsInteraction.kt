package com.garrilix.common.webview

import android.app.Activity
import android.webkit.JavascriptInterface

/** Base of the pages' JS bridges. */
open class JsInteraction(private val activity: Activity) {

    /** Closes the page. */
    @JavascriptInterface
    open fun close() {
        activity.finish()
    }
}
