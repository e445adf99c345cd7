/*
 * Shows each withdraw dialog through XPopup on one AppCompatActivity and taps its buttons. What
 * each callback receives is recorded in answers or events. The click and text helpers look views
 * up in popupImplView, so ids resolve inside that dialog only. answers is cleared between dialog
 * groups, so each assert sees only that group's values.
 */
package com.common.withdraw.dialog

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brivalio.v.show.ui.dialog.WithdrawUnLoginDialog
import com.common.withdraw.R
import com.garrilix.common.app.AppConfig
import com.garrilix.common.webview.WebViewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WithdrawDialogsTest {
    /**
     * Built per test instance, and JUnit makes a new instance for each test, so each test gets its
     * own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val answers = mutableListOf<Int>()

    /**
     * Returns the popup after showing it, so a test can show it and then click or read its views.
     */
    private fun <T : BasePopupView> show(popup: T): T = popup.also { XPopup.Builder(activity).asCustom(it).show() }

    private fun BasePopupView.click(id: Int) = popupImplView.findViewById<View>(id).performClick()

    private fun BasePopupView.text(id: Int) = popupImplView.findViewById<TextView>(id).text.toString()

    @Test
    fun eachDialogsButtonsAnswerTheirCallbacks() {
        // wxSelect then btnOk answers 1, btnOk with no choice answers 2, and asTop answers 0.
        show(WithdrawSelectPayTypeDialog(activity) { answers += it }).apply { click(R.id.wxSelect); click(R.id.btnOk) }
        show(WithdrawSelectPayTypeDialog(activity) { answers += it }).apply { click(R.id.btnOk) }
        show(WithdrawSelectPayTypeDialog(activity) { answers += it }).apply { click(R.id.asTop) }
        assertEquals(listOf(1, 2, 0), answers)

        answers.clear()
        // The amount 1.5f shows as +1.5. goWc on this dialog answers 1, and goZfb on the next one
        // answers 0.
        val success = show(WithdrawSuccessNewDialog(activity, 1.5f, "提现记录可在钱包明细查看", "明日再来", 2) { answers += it })
        assertEquals("+1.5", success.text(R.id.moneyTv))
        success.click(R.id.goWc)
        show(WithdrawSuccessNewDialog(activity, 1.5f, "", "", 1) { answers += it }).click(R.id.goZfb)
        // Type 0 gives the insufficient-balance title, and btnOk answers 0.
        val tip = show(WithdrawTipDialog(activity, 0) { answers += it })
        assertEquals("账户红包余额不足", tip.text(R.id.titleTv))
        tip.click(R.id.btnOk)
        assertEquals(listOf(1, 0, 0), answers)

        answers.clear()
        // Type 2 gives the button its 绑定支付宝 label and btnBind answers 2, while ivClose on a type 1
        // dialog answers 0.
        val bind = show(PayBindDialog(activity, 2, { answers += it }))
        assertEquals("绑定支付宝", bind.text(R.id.btnBind))
        bind.click(R.id.btnBind)
        show(PayBindDialog(activity, 1, { answers += it })).click(R.id.ivClose)
        assertEquals(listOf(2, 0), answers)

        val events = mutableListOf<String>()
        // dismissFun and the click lambda are passed in, and confirmTask is set after
        // construction. The confirm button runs them in the order dismiss, click, confirm.
        val payment = MakePaymentDialog(activity, "0.3", 0, "预计<b>24小时</b>内到账", lotteryNumber = 2, dismissFun = { events += "dismissed" }) { _, _ ->
            events += "clicked"
        }.apply { confirmTask = { events += "confirmed" } }
        show(payment)
        // The tips text is given as HTML and shown with the b tags rendered away, and type 0 gives
        // the 已提现到支付宝 label.
        assertEquals(listOf("+0.3元", "已提现到支付宝", "预计24小时内到账", "今日还可抽奖2次"),
            listOf(R.id.tvMoney, R.id.tvPayType, R.id.tvTips, R.id.tvLotteryNum).map { payment.text(it) })
        payment.click(R.id.btnConfirm)
        assertEquals(listOf("dismissed", "clicked", "confirmed"), events)
    }

    @Test
    fun thePopupFlagFollowsShowAndDismiss() {
        // Showing a BaseFullPopupView sets the shared AppConfig.popupState flag.
        val popup = show(BaseFullPopupView(activity))
        assertTrue(AppConfig.popupState.isShowing)
        popup.dismiss()
        assertFalse(AppConfig.popupState.isShowing)
    }

    @Test
    fun theUnloginDialogClosesWithZeroAndItsLinksOpenTheAgreements() {
        val dialog = show(WithdrawUnLoginDialog(activity, 0) { answers += it })
        assertEquals("登录可提现红包", dialog.text(R.id.tvTitle))
        // The agreement text is a Spannable with two ClickableSpans, one over each linked title.
        val agreement = dialog.popupImplView.findViewById<TextView>(R.id.tvAgreement).text as Spannable
        val links = agreement.getSpans(0, agreement.length, ClickableSpan::class.java)
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { agreement.subSequence(agreement.getSpanStart(it), agreement.getSpanEnd(it)).toString() })
        // The second span opens WebViewActivity with 隐私政策 as its Title extra.
        links[1].onClick(dialog)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("隐私政策", page.getStringExtra("Title"))
        // ivClose answers 0 and dismisses the dialog.
        dialog.click(R.id.ivClose)
        assertEquals(listOf(0), answers)
        assertFalse(dialog.isShow)
    }
}
