/*
 * Checks the city red-envelope group screen against the group state the backend replacement holds
 * for the user. The tests cover the first load, pull-to-refresh, random messages on a timer with
 * an ad row after the sixth, sending a chat message, and opening an envelope only once. The open
 * method starts the backend and the activity before each test. Tests that relaunch the screen must
 * reassign both activity and recycler. Timed behaviour is driven by idling the main looper for
 * AD_MSG_RATE seconds, and the list is read back through the adapter's items.
 */
package com.brivalio.v.show.plays.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivalio.backend.AD_MSG_RATE
import com.brivalio.backend.TestBackend
import com.brivalio.backend.redEnvelopeGroup
import com.brivalio.v.show.R
import com.brivalio.v.show.plays.dialog.ChatInputDialog
import com.garrilix.common.bean.redenvelope.HongBaoBean
import com.garrilix.common.bean.redenvelope.HongBaoMessage2Bean
import com.garrilix.common.bean.redenvelope.HongBaoMessageADBean
import com.garrilix.common.widget.PullRefreshLayout
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RedEnvelopesActivityTest {
    private lateinit var activity: RedEnvelopesActivity
    private lateinit var recycler: RecyclerView
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Every item is cast to HongBaoBean, ad rows included, so the lists can be compared through
     * msg.
     */
    private val items get() = (recycler.adapter as MultiTypeAdapter).items.map { it as HongBaoBean }
    /**
     * The group is fetched on each call, so edits made to it are seen by the screen's next
     * request.
     */
    private fun group() = redEnvelopeGroup(TestBackend.user())

    @Before
    fun open() {
        TestBackend.start()
        activity = Robolectric.buildActivity(RedEnvelopesActivity::class.java).setup().get()
        TestBackend.settle()
        recycler = activity.findViewById(R.id.tool_red_recycler_view)
    }

    private fun wait(duration: Duration) {
        // A timer that fires during idleFor may send a request. Settling twice lets an answer that
        // sends a further request be delivered as well.
        looper.idleFor(duration)
        TestBackend.settle()
        TestBackend.settle()
    }

    private fun row(position: Int): View {
        // The short idle lets RecyclerView lay out the scrolled-to row. A row that is not laid out
        // has no view holder, and the !! would then fail the test.
        recycler.scrollToPosition(position)
        looper.idleFor(Duration.ofMillis(50))
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(id: Int) {
        looper.idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(id).performClick()
    }

    @Test
    fun fullLoadFillsTheListTitleAndFingerGuide() {
        val group = group()
        // The title combines the backend group's city and member count.
        assertEquals("${group.city}同城红包群(${group.peopleNum})", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(group.messages.map { it["msg"] }, items.map { it.msg })
        // Only position 4 carries the finger-guide flag, and its row shows the finger view.
        assertEquals(listOf(4), items.indices.filter { items[it].isShowFinger })
        assertEquals(View.VISIBLE, row(4).findViewById<View>(R.id.iv_finger).visibility)
    }

    @Test
    fun pullRefreshPutsEarlierMessagesInFront() {
        // A released pull reaches the refresh listener at the end of a spinner animation Robolectric never draws.
        val layout = activity.findViewById<PullRefreshLayout>(R.id.pull_refresh_layout)
        // mListener is SwipeRefreshLayout's private listener field, read by reflection so that
        // onRefresh can be called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestBackend.settle()
        // 13 items are the 8 from the first load plus 5 earlier ones put in front, and together
        // they match the backend's full message list in order.
        assertEquals(13, items.size)
        assertEquals(group().messages.map { it["msg"] }, items.map { it.msg })
        // A false isRefreshing shows that the answer stopped the spinner.
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun randomMessageArrivesAfterTheRate() {
        // One second short of AD_MSG_RATE the list still has the 8 first-loaded items. The last
        // second adds the ninth, which is the message the backend appended last.
        wait(Duration.ofSeconds(AD_MSG_RATE - 1L))
        assertEquals(8, items.size)
        wait(Duration.ofSeconds(1))
        assertEquals(9, items.size)
        assertEquals(group().messages.last()["msg"], items.last().msg)
    }

    @Test
    fun aFullLoadWithoutAListEndsTheLoadAndMessagesKeepComing() {
        // Clearing the group's messages before a second launch makes the full load return no list.
        group().messages.clear()
        activity = Robolectric.buildActivity(RedEnvelopesActivity::class.java).setup().get()
        TestBackend.settle()
        recycler = activity.findViewById(R.id.tool_red_recycler_view)
        // The loading bar is hidden even though nothing was loaded, and the timer still adds one
        // message after AD_MSG_RATE seconds.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_bar).visibility)
        assertEquals(0, items.size)
        wait(Duration.ofSeconds(AD_MSG_RATE.toLong()))
        assertEquals(1, items.size)
    }

    @Test
    fun sixthMessageBringsAnAdRow() {
        // Five timer rounds add five messages to the 8 first-loaded ones, giving 13. The sixth
        // round adds a message and an ad row, giving 15, with the ad last at position 14.
        repeat(5) { wait(Duration.ofSeconds(AD_MSG_RATE.toLong())) }
        assertEquals(13, items.size)
        wait(Duration.ofSeconds(AD_MSG_RATE.toLong()))
        assertEquals(15, items.size)
        assertTrue(items.last() is HongBaoMessageADBean)
        assertEquals("新剧上线，看剧领红包", row(14).findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun sendingAMessageAppendsItAndCloseFinishes() {
        // Clicking the bottom bar opens ChatInputDialog. The idle lets its fragment transaction
        // run before the lookup by tag.
        click(R.id.ll_bottom)
        looper.idle()
        val input = activity.supportFragmentManager.findFragmentByTag("chatInputDialog") as ChatInputDialog
        input.requireView().findViewById<EditText>(R.id.et_chat_input).setText("有人一起吗")
        input.requireView().findViewById<View>(R.id.tv_send).performClick()
        TestBackend.settle()
        // The sent text comes back as a HongBaoMessage2Bean at position 8, right after the 8
        // loaded items, and the backend stores it as the group's last message.
        assertTrue(items.last() is HongBaoMessage2Bean)
        assertEquals("有人一起吗", row(8).findViewById<TextView>(R.id.tv_msg).text.toString())
        assertEquals("有人一起吗", group().messages.last()["msg"])
        click(R.id.iv_red_finish)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openingAnEnvelopeMarksItAndCreditsItOnce() {
        // The item is kept by reference: opening the envelope changes hb_status on this same
        // object, so the change is checked without a reload.
        val envelope = items[4]
        row(4).findViewById<View>(R.id.ll_envelope).performClick()
        TestBackend.settle()
        assertEquals(2, envelope.hb_status)
        assertEquals("已领取", row(4).findViewById<TextView>(R.id.tv_status).text.toString())
        // The user's coupons equal exactly the amount the backend holds for this envelope id.
        val credited = group().envelopes.getValue(envelope.hongbao_id!!)
        assertEquals(credited, TestBackend.user().coupons)

        // Opened again on the screen's next full load: the backend refuses it.
        activity = Robolectric.buildActivity(RedEnvelopesActivity::class.java).setup().get()
        TestBackend.settle()
        recycler = activity.findViewById(R.id.tool_red_recycler_view)
        // A fresh load reports status 1 for the same envelope again, yet clicking it leaves the
        // coupons unchanged.
        assertEquals(1, items[4].hb_status)
        row(4).findViewById<View>(R.id.ll_envelope).performClick()
        TestBackend.settle()
        assertEquals(credited, TestBackend.user().coupons)
    }
}
