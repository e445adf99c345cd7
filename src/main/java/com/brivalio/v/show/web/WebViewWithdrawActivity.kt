/*
 * Opens the wallet's web pages in the shared web view screen, passing the URL, title and
 * close-button flag as the Url, Title and isShowClose extras.
 */
package com.brivalio.v.show.web

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.garrilix.common.webview.WebViewActivity

/** The wallet's web pages (money detail, withdraw all) under a title bar, with the pages' bridges. */
class WebViewWithdrawActivity : WebViewActivity() {

    companion object {
        private fun intent(ctx: Context, url: String, title: String, showClose: Boolean) =
            Intent(ctx, WebViewWithdrawActivity::class.java).putExtra("Url", url).putExtra("Title", title).putExtra("isShowClose", showClose)

        fun start(ctx: Context?, url: String, title: String, showClose: Boolean) {
            // A null context starts nothing.
            ctx?.startActivity(intent(ctx, url, title, showClose))
        }

        /** The page's return reaches [launcher]. */
        fun startForResult(ctx: Context?, url: String, title: String, showClose: Boolean, launcher: ActivityResultLauncher<Intent>) {
            // With a null context the launcher is never called, so no result ever arrives.
            launcher.launch(intent(ctx ?: return, url, title, showClose))
        }
    }
}
