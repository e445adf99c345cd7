/*
 * A centred popup that loads the rule page URL, exactly as given, into a WebView each time the
 * popup is created; the OK button dismisses it.
 */
package com.brivalio.v.show.ui.dialog

import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.R
import com.lxj.xpopup.core.CenterPopupView

/** The clock-in rules: the page at [ruleUrl]; its button closes it. */
class ClockInTipsDialog(context: FragmentActivity, private val ruleUrl: String) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.dialog_clock_in_tips

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<WebView>(R.id.webRule).loadUrl(ruleUrl)
        popupImplView.findViewById<TextView>(R.id.btnOk).setOnClickListener { dismiss() }
    }
}
