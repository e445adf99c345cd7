/*
 * Builds a title bar and a WebView in code, fills them from the launching intent's extras, and
 * adds the JS bridges that ToolWebActivity also uses through addBridges. The bar always shows the
 * title, and shows a close button only when asked; the page loads last, after the bridges are in
 * place.
 */
package com.garrilix.common.webview

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brivalio.v.show.web.interfaces.GoBackJsInterface
import com.brivalio.v.show.web.interfaces.WebLoginJsInterface
import unnamed.ScreenUtils

/** Shows a web page (agreement, privacy policy…) under a title bar. Extras: "Url", "Title", "isShowClose". */
open class WebViewActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        val bar = FrameLayout(this)
        bar.addView(TextView(this).apply {
            text = intent.getStringExtra("Title")
            textSize = 17f
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(MATCH_PARENT, ScreenUtils.dpToPx(this, 48f)))
        // The close button is added only when "isShowClose" is true; it sits at the bar's end,
        // takes the bar's full height and finishes the activity.
        if (intent.getBooleanExtra("isShowClose", false)) {
            bar.addView(TextView(this).apply {
                text = "关闭"
                gravity = Gravity.CENTER
                setPadding(ScreenUtils.dpToPx(context, 16f), 0, ScreenUtils.dpToPx(context, 16f), 0)
                setOnClickListener { finish() }
            }, FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.END))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            // Height 0 with weight 1 makes the WebView fill all the space under the bar.
            addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        })
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        addBridges(this, webView)
        // With no "Url" extra, onCreate returns here, leaving the bar over an empty page.
        webView.loadUrl(intent.getStringExtra("Url") ?: return)
    }

    companion object {
        /** The pages' bridges, under the names they call: "android" (goBack, close, agreement URLs) and "login". */
        @JvmStatic
        fun addBridges(activity: AppCompatActivity, webView: WebView) {
            // Both bridges get the activity and the WebView; pages reach them as window.android
            // and window.login.
            webView.addJavascriptInterface(GoBackJsInterface(activity, webView), "android")
            webView.addJavascriptInterface(WebLoginJsInterface(activity, webView), "login")
        }
    }
}
