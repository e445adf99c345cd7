/*
 * Shows RedCouponResultDialog through XPopup over a plain activity and checks its texts, its
 * double-by-video button and its close button. The coupon's HTML money text is expected without
 * its tags. AppLog.events is read to confirm which analytics events the dialog logged.
 */
package com.brivalio.v.show.plays.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brivalio.v.show.R
import com.bytedance.applog.AppLog
import com.garrilix.common.bean.redenvelope.GlobBean
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RedCouponResultDialogTest {

    @Test
    fun doubleAndCloseButtons() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val coupon = GlobBean.ListDTO().apply {
            money_text = "<b>+200</b>红包券"
            ad_buttom_text = "看视频翻倍"
            isSeeVideo = true
        }
        var doubled = 0
        var closed = 0
        // The counters in the two lambdas record how often the double and close callbacks run.
        val dialog = RedCouponResultDialog(activity, coupon, null, { doubled++ }, { closed++ })
        XPopup.Builder(activity).asCustom(dialog).show()
        val view = dialog.popupImplView
        assertEquals("+200红包券", view.findViewById<TextView>(R.id.money_text).text.toString())
        // No coupon field set above holds this line's text.
        assertEquals("保底100", view.findViewById<TextView>(R.id.baodi_text).text.toString())
        // isSeeVideo = true makes the video icon visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_video).visibility)

        view.findViewById<View>(R.id.cl_coupon_btn).performClick()
        // A second click on the double button does not reach the callback again, so doubled stays
        // at 1.
        view.findViewById<View>(R.id.cl_coupon_btn).performClick()
        assertEquals(1, doubled)
        view.findViewById<View>(R.id.iv_close).performClick()
        assertEquals(1, closed)
        assertFalse(dialog.isShow)
        // The last two logged events are the show and the double click, so the close adds no event
        // after them.
        assertEquals(listOf("hongbaoquan_show", "doublereward_click"), AppLog.events.takeLast(2))
    }
}
