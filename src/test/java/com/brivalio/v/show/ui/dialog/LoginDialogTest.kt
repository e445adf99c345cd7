/*
 * Tests LoginDialog shown through XPopup. With the auto-click config, it counts down, plays two
 * ads, then signs in with WeChat, binds the account and reports 1. Without it, login is blocked
 * until the protocol box is checked. The second protocol link opens WebViewActivity with the
 * config's conceal_url, and the close button reports 0. A dialog dismissed by Back must also
 * unregister from EventBus.
 */
package com.brivalio.v.show.ui.dialog

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.brivalio.v.show.databinding.DialogLoginBinding
import com.brivalio.v.show.ui.dialog.DialogTestSupport.activity
import com.brivalio.v.show.ui.dialog.DialogTestSupport.awaitUntil
import com.brivalio.v.show.ui.dialog.DialogTestSupport.idle
import com.brivalio.v.show.wxapi.WXEntryActivity
import com.garrilix.common.webview.WebViewActivity
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AdSwitchConfig

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {

    @Test
    fun autoClickRunsBothAdsThenWechatSignInAndBinding() {
        // nuser_red_is_jili = 1 in the user's config puts the dialog on its automatic path,
        // showing tvTips and the countdown.
        val activity = activity(mapOf("nuser_red_is_jili" to 1))
        val results = mutableListOf<Int>()
        val dialog = LoginDialog(activity) { results += it }
        XPopup.Builder(activity).asCustom(dialog).show()
        // The binding wraps the popup's existing view, so its fields point at the views the dialog
        // is showing.
        val b = DialogLoginBinding(null, dialog.popupImplView)
        assertEquals(View.VISIBLE, b.tvTips.visibility)
        idle(100)
        assertEquals("3s", b.tvCountdown.text.toString())
        // 3100 ms covers the 3 s countdown. Each following 5100 ms lets one of the two ads run to
        // its end before WeChat is asked.
        idle(3100 + 5100)
        idle(5100)
        // The intent sent to WeChat is replayed into WXEntryActivity as WeChat's reply, which
        // starts the sign-in and binding requests.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        awaitUntil { results.isNotEmpty() }
        assertEquals(listOf(1), results)
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShow)
    }

    @Test
    fun protocolLinksUncheckedBoxAndClose() {
        val activity = activity()
        val results = mutableListOf<Int>()
        val dialog = LoginDialog(activity) { results += it }
        XPopup.Builder(activity).asCustom(dialog).show()
        val b = DialogLoginBinding(null, dialog.popupImplView)
        // With the protocol box unchecked, the login click only raises a toast, which the 10 ms
        // idle lets appear.
        b.cbProtocol.isChecked = false
        assertEquals(View.GONE, b.tvCountdown.visibility)
        b.tvLogin.performClick()
        idle(10)
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast())

        val links = (b.tvProtocol.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // links[1] is the second clickable span in the protocol text. Its click starts
        // WebViewActivity with the url and title as extras.
        links[1].onClick(b.tvProtocol)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals(AdSwitchConfig.instance.conceal_url, page.getStringExtra("Url"))
        assertEquals("隐私政策", page.getStringExtra("Title"))

        b.ivClose.performClick()
        // Closing with the close icon reports 0.
        assertEquals(listOf(0), results)
        assertFalse(dialog.isShow)

        // closed by Back: it no longer takes WeChat bind events
        val byBack = LoginDialog(activity) { results += it }
        XPopup.Builder(activity).asCustom(byBack).show()
        // Calling onBackPressed on the latest Android dialog delivers Back to the popup. The 10 ms
        // idle lets the dismissal complete.
        ShadowDialog.getLatestDialog().onBackPressed()
        idle(10)
        assertFalse(byBack.isShow)
        assertFalse(EventBus.getDefault().isRegistered(byBack))
    }
}
