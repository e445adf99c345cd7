/*
 * Robolectric tests for the clock-in tab of the main page, run against an in-process test backend.
 * Every test starts from openTab, which switches the pager to page one and then waits for both the
 * main looper and the backend, so assertions only see the page after its data has arrived.
 * watchVideo plays a reward video by clicking the button and advancing the looper clock past the
 * video's length, settling the backend after each wait. Dialogs, toasts and permission requests
 * are read back through Robolectric shadows.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.csjdrama.DramaTabLauncher
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.splash.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.PreferenceStore
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ClockInFragmentTest {

    /**
     * Runs every main-looper task due within ms milliseconds of fake time; the default of zero
     * runs only tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The main page with the clock-in tab shown and loaded. */
    private fun openTab(): Pair<ActivityController<MainActivity>, ClockInFragment> {
        val main = DramaTabLauncher.launch()
        main.get().viewPager.currentItem = 1
        idle()
        TestBackend.settle()
        // single() fails the test if the fragment manager holds no clock-in fragment or more than
        // one.
        return main to main.get().supportFragmentManager.fragments.filterIsInstance<ClockInFragment>().single()
    }

    /**
     * Tells the interstitial ad dialog apart from others, such as the rule dialog, by the ad label
     * text in the first child of its content view.
     */
    private fun adsShown() = ShadowDialog.getShownDialogs().count { dialog ->
        (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? TextView)?.text == "广告"
    }

    private fun watchVideo(tab: ClockInFragment) {
        tab.mDatabind.tvClockInButton.performClick()
        idle()
        // Waits out the whole video, then settles so the reward request completes, then waits one
        // more second and settles again so the page reload that follows the video is reflected in
        // the views.
        idle(TTVideoAd.DURATION_MS)
        TestBackend.settle()
        idle(1000)
        TestBackend.settle()
    }

    private fun text(view: View) = (view as TextView).text.toString()

    @Test
    fun theDayGridAndTextsComeFromTheBackend() {
        val views = openTab().second.mDatabind
        val days = views.rvClockIn
        // The grid always lists seven days, and its first and last cells carry the "today" and
        // "day 7" labels.
        assertEquals(7, days.adapter!!.itemCount)
        assertEquals("今天", text(days.getChildAt(0).findViewById(R.id.tvDay)))
        assertEquals("第7天", text(days.getChildAt(6).findViewById(R.id.tvDay)))
        assertEquals("1.00元", text(days.getChildAt(6).findViewById(R.id.tvGold)))
        // Only the cell at position 6, the seventh day, is checked to take two spans.
        assertEquals(2, (days.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        assertEquals("已经连续打卡 0 天", text(views.tvStreak))
        assertEquals("0/2", text(views.tvProgress))
        assertEquals("去打卡", text(views.tvClockInButton))

        views.tvRule.performClick()
        val rules = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webRule)
        // Only the end of the URL is compared, so the host the rule page is served from does not
        // matter.
        assertTrue(shadowOf(rules).lastLoadedUrl.endsWith("/h5/clockin_rule.html"))
    }

    @Test
    fun rewardVideosReloadThePageAndTodayIsClaimedOnceThenEarnSwitchesToTheDramaTab() {
        val (main, tab) = openTab()
        val views = tab.mDatabind
        watchVideo(tab)
        // After one of two videos the counter reads 1/2, and the bar shows 1 of 2 as a percentage:
        // 50.
        assertEquals("1/2", text(views.tvProgress))
        assertEquals(50, views.pbProgress.progress)
        watchVideo(tab)
        assertEquals("领取奖励", text(views.tvClockInButton))

        // The claim button and the first day cell are both clicked before settling.
        views.tvClockInButton.performClick()
        views.rvClockIn.getChildAt(0).performClick()
        TestBackend.settle()
        idle()
        // 10 cents in the backend matches the "+0.10" shown in the reward dialog: 10 / 100 = 0.10.
        assertEquals(10, TestBackend.user().balanceCents)
        assertEquals("今日奖励已领取", ShadowToast.getTextOfLatestToast())
        assertEquals("+0.10元", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvGold)))
        assertEquals("已经连续打卡 1 天", text(views.tvStreak))
        assertEquals("已领取", text(views.rvClockIn.getChildAt(0).findViewById(R.id.tvStatus)))

        // Once today is claimed, the button turns into the earn button, and clicking it moves the
        // main pager to page zero, the drama tab.
        assertEquals("赚收益", text(views.tvClockInButton))
        views.tvClockInButton.performClick()
        idle()
        assertEquals(0, main.get().viewPager.currentItem)
    }

    @Test
    fun theReminderSwitchStoresTheChoiceAndAsksForTheCalendar() {
        val (main, tab) = openTab()
        tab.mDatabind.swReminder.performClick()
        idle()
        // The switch's choice is stored under its preference key, and the calendar read and write
        // permissions are requested together, in this order.
        assertTrue(PreferenceStore.getBoolean("添加提醒", false))
        val asked = shadowOf(main.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), asked.requestedPermissions.toList())
    }

    @Test
    fun theEntryInterstitialShowsOncePer15Days() {
        val (main, _) = openTab()
        assertEquals(1, adsShown())
        // Pausing and resuming on the same day does not show the interstitial again.
        main.pause().resume()
        idle()
        assertEquals(1, adsShown())

        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fun enteredDaysAgo(days: Int) {
            // Moves the stored entry date back by days × 86,400,000 ms, written as yyyy-MM-dd, and
            // re-enters the page. The test expects 14 days back to show no new ad and 15 days back
            // to show a second one.
            PreferenceStore.putString("KEY_ENTER_DK", format.format(Date(System.currentTimeMillis() - days * 86_400_000L)))
            main.pause().resume()
            idle()
        }
        enteredDaysAgo(14)
        assertEquals(1, adsShown())
        enteredDaysAgo(15)
        assertEquals(2, adsShown())
    }
}
