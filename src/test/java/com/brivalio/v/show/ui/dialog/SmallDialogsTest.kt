/*
 * Exercises several small XPopup dialogs over an activity from DialogTestSupport. It covers the
 * level dialogs' single-fire buttons, ExpDialog closing itself after about two seconds,
 * ExitToRetainDialog's confirm, SingleRedPaperDialog's views, the welfare claim, and the VIP
 * purchase with an unpaid and then a paid Alipay result. It also checks a BaseItemProvider's
 * inflation and its click-id lists. Dialogs are shown through XPopup.Builder and clicked through
 * the click extension on their own popupImplView.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DialogTestSupport.activity
import com.brivalio.v.show.ui.dialog.DialogTestSupport.awaitUntil
import com.brivalio.v.show.ui.dialog.DialogTestSupport.idle
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmallDialogsTest {

    /**
     * The id is looked up in this popup's own view, so it finds the right button even while
     * earlier dialogs with the same ids are still showing.
     */
    private fun BasePopupView.click(id: Int) = popupImplView.findViewById<View>(id).performClick()

    @Test
    fun levelDialogButtonsReachTheirCallbacksThroughTheClickAdvice() {
        val activity = activity()
        val clicks = mutableListOf<Any>()
        val dialogs = listOf(
            LevelExpDialog(activity, "等级不足", "还差1级", null, "去升级") { d, i -> clicks += d to i },
            LevelExpProgressDialog(activity, "经验不足", "还差10经验", "去赚经验") { d, i -> clicks += d to i },
            LevelHintDialog(activity, "提示", "升到2级可提现", "当前1级", "知道了") { d, i -> clicks += d to i },
        )
        for (d in dialogs) {
            XPopup.Builder(activity).asCustom(d).show()
            // Each button is clicked twice, but only one click reaches the callback, with index 1,
            // so each dialog appears in clicks exactly once.
            d.click(R.id.btn)
            d.click(R.id.btn)
        }
        // The expected list pairs each dialog with 1, in the order the dialogs were shown.
        assertEquals(dialogs.map { it to 1 }, clicks)
    }

    @Test
    fun expRetainAndRedPaperDialogs() {
        val activity = activity()
        val exp = ExpDialog(activity, "+10经验", null)
        XPopup.Builder(activity).asCustom(exp).show()
        // ExpDialog is still showing at 1900 ms and has closed itself by 2100 ms, so its timer
        // ends between the two.
        idle(1900)
        assertTrue(exp.isShow)
        idle(200)
        assertFalse(exp.isShow)

        var confirmed = 0
        // ExitToRetainDialog shows itself without XPopup, so it is fetched as the latest Android
        // dialog.
        ExitToRetainDialog(activity, "再看一集就能提现") { confirmed++ }.show()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(1, confirmed)
        assertFalse(confirm.isShowing)

        val redPaper = SingleRedPaperDialog(activity)
        XPopup.Builder(activity).asCustom(redPaper).show()
        // The three views are non-null right after show.
        assertNotNull(redPaper.ivRedPaper)
        assertNotNull(redPaper.ivRedPaperBg)
        assertNotNull(redPaper.tvYuan)
    }

    @Test
    fun welfareClaimAndVipPurchaseGoThroughTheirClickClosures() {
        val activity = activity()
        var claimed = -1
        // The claim callback receives 1, and the dialog closes itself.
        val welfare = NewPeopleWelfareDialog(activity, "8.88") { _, i -> claimed = i }
        XPopup.Builder(activity).asCustom(welfare).show()
        welfare.click(R.id.btn)
        assertEquals(1, claimed)
        assertFalse(welfare.isShow)

        val paid = mutableListOf<Boolean>()
        val vip = VipRechargeDialog2(activity, "19.9") { _, p -> paid += p }
        XPopup.Builder(activity).asCustom(vip).show()
        // PayTask.userPays sets the Alipay result. False gives the unfinished-payment toast,
        // reports false and keeps the dialog open.
        PayTask.userPays = false
        vip.click(R.id.btn)
        awaitUntil { paid.isNotEmpty() }
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        assertTrue(vip.isShow)
        idle(600)
        PayTask.userPays = true
        vip.click(R.id.btn)
        awaitUntil { paid.size == 2 }
        // Both results arrive in order, and only the paid one closes the dialog.
        assertEquals(listOf(false, true), paid)
        assertFalse(vip.isShow)
    }

    @Test
    fun itemProviderInflatesItsLayoutAndKeepsClickIds() {
        val activity = activity()
        val provider = object : BaseItemProvider<String>() {
            // dialog_exp is used only as a layout that contains tvContent to inflate.
            override fun layoutId() = R.layout.dialog_exp
            override fun convert(helper: BaseViewHolder, item: String?) {}
        }
        val holder = provider.onCreateViewHolder(FrameLayout(activity), 0)
        assertNotNull(holder.itemView.findViewById<TextView>(R.id.tvContent))
        // Ids added to the returned lists are still there when read back, so the getters hand out
        // the provider's own mutable lists.
        provider.getChildClickViewIds().add(R.id.tvContent)
        provider.getChildLongClickViewIds().add(R.id.tvContent2)
        assertEquals(listOf(R.id.tvContent), provider.getChildClickViewIds())
        assertEquals(listOf(R.id.tvContent2), provider.getChildLongClickViewIds())
    }
}
