/*
 * Tests the drama unlock dialog and the two Alipay withdrawal dialogs against the backend
 * replacement. Unlocks alternate between a countdown and a captcha page whose JavaScript bridge
 * passes a token to the backend's check. The withdrawal tests check that a closed dialog leaves no
 * lifecycle observer behind, that the target amount is paid only once, and that the partial
 * withdrawal counts up and then finishes by itself.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DialogTestSupport.activity
import com.brivalio.v.show.ui.dialog.DialogTestSupport.awaitUntil
import com.brivalio.v.show.ui.dialog.DialogTestSupport.idle
import com.brivalio.v.show.ui.view.NumberFlipView
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AdSwitchConfig

@RunWith(RobolectricTestRunner::class)
class UnlockAndWithdrawDialogsTest {

    @Test
    fun unlockByCountdownOrByTheCaptchaPage() {
        val activity = activity()
        val results = mutableListOf<Int>()
        // The open helper shows the dialog for an episode index and settles its requests. Its
        // callback records each code: 1 for an unlock and 0 for a close.
        fun open(index: Int) = DramaIaaUnlockDialog(activity, DramaIaaUnlockDialog.DramaParams("d7", "剧", dramaIndex = index)) { _, code ->
            results += code
        }.also { XPopup.Builder(activity).asCustom(it).show(); TestBackend.settle() }

        val first = open(0).databinding!!
        // dramaIndex 0 appears as episode 1 in the title.
        assertEquals("剧-第1集", first.tvTitle.text.toString())
        assertEquals("看完最高可得0.88元红包", first.tvTakeMaxRedpaperHint.text.toString())
        // 3300 ms lets the countdown unlock the episode by itself, which reports 1.
        idle(3300)
        assertEquals(listOf(1), results)
        first.root.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(listOf(1, 0), results)

        // every second unlock asks for the captcha page; its bridge hands the token to the backend's check
        fun bridge(b: DramaIaaUnlockDialog) =
            shadowOf(b.databinding!!.behaviorWebView).getJavascriptInterface("android") as DramaIaaUnlockDialog.JavaInterface
        val second = open(1)
        assertEquals(View.VISIBLE, second.databinding!!.behaviorWebView.visibility)
        assertEquals(View.GONE, second.databinding!!.btnUnlock.visibility)
        // The backend accepts the token ok:<id> built from the page's captcha id. A guessed token
        // is refused, as the fourth unlock shows.
        val id = bridge(second).getCaptchaId()
        bridge(second).unlockComplete("ok:$id", id)
        awaitUntil { results.size == 3 }
        assertEquals(1, results[2])

        // The third unlock is opened but left alone, so it adds no code and results stays at 3.
        open(2)
        val fourth = open(3)
        bridge(fourth).unlockComplete("guess", bridge(fourth).getCaptchaId())
        // A refused token closes the dialog with a failure toast and reports no code.
        awaitUntil { !fourth.isShow }
        assertEquals("解锁失败", ShadowToast.getTextOfLatestToast())
        assertEquals(3, results.size)
    }

    @Test
    fun targetWithdrawSignsInToAlipayAndPaysOnce() {
        val activity = activity()
        // a dialog closed before leaves no observer on the activity to sign in with the Alipay answer
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        TargetWithdrawDialog.show(activity, {}, {})
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivClose).performClick()
        idle(600)
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
        var paid: String? = null
        TargetWithdrawDialog.show(activity, { paid = it }, {})
        val popup = ShadowDialog.getLatestDialog()
        // The target amount is shown with two decimals.
        assertEquals("1.00元", popup.findViewById<TextView>(R.id.tvMoney).text.toString())
        popup.findViewById<View>(R.id.btnWithdraw).performClick()
        awaitUntil { paid != null }
        assertEquals("1.00", paid)
        // A successful payment sets rta_is_tx both in AdSwitchConfig and in the backend's stored
        // config.
        assertTrue(AdSwitchConfig.instance.isRta_is_tx)
        assertEquals(true, TestBackend.user().config["rta_is_tx"])
        assertFalse(popup.isShowing)

        paid = null
        idle(600)
        // The second withdrawal is refused: the callback stays unused and the popup stays open for
        // a retry.
        TargetWithdrawDialog.show(activity, { paid = it }, {})
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWithdraw).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == "支付宝打款失败，请重试" }
        assertNull(paid)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun partWithdrawCountsUpThenClosesAndFinishes() {
        val activity = activity()
        var finished = 0
        // 1.50 is the amount the number view counts up to, and 0.5 appears in the remainder line.
        PartWithdrawDialog.show(activity, "1.50", "0.5") { finished++ }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("剩余0.5元已存入签到余额", popup.findViewById<TextView>(R.id.tvDayRentMoney).text.toString())
        // By 1100 ms the number has reached 1.50. Within the next 400 ms the dialog closes itself
        // and calls finish exactly once.
        idle(1100)
        assertEquals("1.50", popup.findViewById<NumberFlipView>(R.id.numberFlipView).text.toString())
        assertEquals(0, finished)
        idle(400)
        assertEquals(1, finished)
        assertFalse(popup.isShowing)
    }
}
