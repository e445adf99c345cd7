/*
 * Connects a WebView page to the host activity's back navigation. A system back press and the
 * page's goBack call both step back through the WebView's history, and once there is no history
 * left they close the activity. The page's close call finishes the activity at once. It also
 * returns two URL strings read from AdSwitchConfig.
 */
package com.brivalio.v.show.web.interfaces

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.garrilix.common.webview.JsInteraction
import unnamed.AdSwitchConfig

class GoBackJsInterface(val activity: ComponentActivity, private val webView: WebView) :
    JsInteraction(activity) {
    private val TAG = "GoBackJsInteraction"

    init {
        // The callback is registered and enabled as soon as the object is built, so from then on
        // it handles every back press of the activity.
        activity.onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            }
        )
    }

    private fun goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity.finish()
        }
    }

    @JavascriptInterface
    override fun close() {
        Log.d(TAG, "close() called")
        activity.finish()
    }

    @JavascriptInterface
    fun goBack() {
        Log.d(TAG, "goBack() called")
        // JavaScript bridge calls arrive off the UI thread, but WebView history calls must run on
        // it.
        activity.runOnUiThread {
            goBackOrFinish()
        }
    }

    @JavascriptInterface
    fun concealUrl(): String {
        return AdSwitchConfig.instance.conceal_url
    }

    @JavascriptInterface
    fun protocolUrl(): String {
        return AdSwitchConfig.instance.protocol_url
    }
}
