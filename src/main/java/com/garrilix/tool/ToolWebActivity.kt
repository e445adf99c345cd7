/*
 * Shows a page in a full-screen WebView with JavaScript on and the same bridges as
 * WebViewActivity, but no title bar. The URL comes from the KEY_URL extra that jump sets.
 */
package com.garrilix.tool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.common.webview.WebViewActivity

/** Shows a web page (the bundled H5 landing page) full screen, with the pages' JS bridges. */
class ToolWebActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // The WebView alone is the content, so the page fills the whole screen.
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        WebViewActivity.addBridges(this, webView)
        // With no URL extra, onCreate returns and the screen stays empty.
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: return)
    }

    companion object {
        const val KEY_URL = "url"

        @JvmStatic
        fun jump(context: Context, url: String) {
            context.startActivity(Intent(context, ToolWebActivity::class.java).putExtra(KEY_URL, url))
        }
    }
}
