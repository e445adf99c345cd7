/*
 * Robolectric tests for the drama tab of the main page and the pages it opens, launched through
 * DramaTabLauncher. Categories and drama lists come from the test backend. Detail, history and
 * search pages are reached by taking the intent the main activity started and building a
 * BaseReplaceFragmentActivity from it. touch sends a real down/up pair through the root view, so a
 * view drawn on top would take the tap, while performClick is used where overlap does not matter.
 * Looper time is advanced explicitly to let delayed tips, float labels and the golden egg's
 * countdown run out.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.backend.TestBackend
import com.brivalio.backend.yuan
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.csjdrama.DramaTabLauncher.dramaTab
import com.brivalio.v.show.ui.fragment.csjdrama.DramaTabLauncher.launch
import com.brivalio.v.show.ui.fragment.csjdrama.search.CsjDramaSearchFragment
import com.brivalio.v.show.ui.view.GoldenEggView
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.statistics.Statistics
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.JsonUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CsjDramaVideoFragmentTest {

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A real tap at the middle of [view], dispatched to its window. */
    private fun touch(view: View) {
        // The centre point in window coordinates; both events use zero down time, event time and
        // meta state.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        idle()
    }

    /**
     * The visible bounds in screen coordinates, used to check that two labels do not overlap.
     */
    private fun rect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    /**
     * Titles come from the adapter's items, not from laid-out rows, so rows that are not bound yet
     * are included.
     */
    private fun titles(list: View) = ((list as RecyclerView).adapter as DramaListAdapter).items.map { it.title }

    @Test
    fun categoriesFromTheBackendBecomeTabsAndPagesOfTheirDramasAndANewUserSeesTheRedPacket() {
        val tab = dramaTab(launch())
        val navigator = tab.mDatabind.magicIndicator.navigator as CommonNavigator
        // One pager title per backend category, in backend order, and one page each.
        assertEquals(listOf("都市", "古装", "甜宠", "逆袭"), (0 until navigator.adapter.count).map {
            (navigator.getPagerTitleView(it) as TextView).text.toString()
        })
        assertEquals(4, tab.mDatabind.viewPager.adapter!!.itemCount)
        val page = tab.childFragmentManager.fragments.filterIsInstance<CsjDramaClassifyFragment>().first()
        assertEquals(listOf("闪婚后大佬每天都在宠我", "战神归来"), titles(page.requireView()))
        assertEquals("新人红包 0.3元", tab.mDatabind.withlevelView.label.text.toString())
    }

    @Test
    fun theHistoryStripHidesWhileEmptyAndItsItemOpensTheDetailPageThatRecordedIt() {
        val main = launch()
        val tab = dramaTab(main)
        val header = tab.mDatabind.layoutDramaHeader
        // The history strip stays hidden while no drama has been watched.
        assertEquals(View.GONE, header.historyLayout.visibility)

        val page = tab.childFragmentManager.fragments.filterIsInstance<CsjDramaClassifyFragment>().first()
        (page.requireView() as RecyclerView).getChildAt(1).performClick()
        val detail = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        val player = detail.findViewById<FrameLayout>(R.id.drama_player).getChildAt(0) as TextView
        // The player placeholder shows the title and episode number of the drama that was opened.
        assertEquals("战神归来\n第1集", player.text.toString())

        // Pausing and resuming reloads the history, which now holds the opened drama, so the strip
        // becomes visible.
        main.pause().resume()
        idle()
        assertEquals(View.VISIBLE, header.historyLayout.visibility)
        header.dramaHistoryView.getChildAt(0).performClick()
        val again = shadowOf(main.get()).nextStartedActivity
        assertEquals(CsjDramaDetailFragment::class.java.name, again.getStringExtra(BaseReplaceFragmentActivity.KEY_FRAGMENT))
        // The drama is passed as JSON under key_drama in the arguments bundle and decodes back to
        // the same title.
        val json = again.getBundleExtra(BaseReplaceFragmentActivity.KEY_ARGS)!!.getString("key_drama")!!
        assertEquals("战神归来", JsonUtils.fromJson(json, DJXDrama::class.java).title)

        // 更多 is not under a float view: a touch at its place opens the history page
        idle(100)
        // The centre of the "more" label is not covered, so the touch reaches it.
        touch(header.tvMore)
        assertEquals(CsjDramaHistoryFragment::class.java.name,
            shadowOf(main.get()).nextStartedActivity.getStringExtra(BaseReplaceFragmentActivity.KEY_FRAGMENT))
    }

    @Test
    fun theSearchPageFindsADramaByTitle() {
        val main = launch()
        dramaTab(main).mDatabind.layoutDramaHeader.searchView.performClick()
        val search = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        val page = search.supportFragmentManager.fragments.single() as CsjDramaSearchFragment
        val root = page.requireView() as LinearLayout
        (root.getChildAt(0) as EditText).setText("战神")
        root.getChildAt(1).performClick()
        idle()
        assertEquals(listOf("战神归来"), titles(root.getChildAt(2)))
    }

    @Test
    fun aNineGridRewardAdBringsTheBackendsRewardToTheWithdrawViewAndAStepOfProgress() {
        val views = dramaTab(launch()).mDatabind
        views.wxNineLotteryView.performClick()
        idle(500 + TTVideoAd.DURATION_MS)
        TestBackend.settle()
        val cents = TestBackend.user().balanceCents
        // The label is built from the reward the backend granted, in yuan, plus 10 experience.
        assertEquals("+${yuan(cents)}元  +10经验", views.withlevelView.label.text.toString())
        assertEquals("追剧赢现金 1/9", views.wxNineLotteryView.text.toString())
        // The "+1" float label appears 50 ms later and must not overlap the withdraw view's label.
        idle(50)
        assertEquals("+1", views.wxNineLotteryView.label.text.toString())
        assertFalse(Rect.intersects(rect(views.withlevelView.label), rect(views.wxNineLotteryView.label)))
    }

    @Test
    fun aRecreatedViewKeepsOneUseTimeHolderAndLeavingDropsTheFloatTip() {
        val main = launch()
        val tab = dramaTab(main)
        // Listener count before the view is destroyed and recreated; an equal count afterwards
        // shows that the recreation added no listener.
        val listeners = Statistics.getInstance().getListeners().size
        val fragments = main.get().supportFragmentManager
        fragments.beginTransaction().detach(tab).commitNow()
        fragments.beginTransaction().attach(tab).commitNow()
        assertEquals(listeners, Statistics.getInstance().getListeners().size)
        // the app left within the float tip's 2 s
        main.pause().stop().destroy()
        // The activity is destroyed, then the clock runs past the float tip's 2 s so its delayed
        // work runs after leaving; the test passes if nothing throws.
        idle(2500)
    }

    @Test
    fun switchingTabsKeepsTheDramaPageWhoseGoldenEggShowsAgain() {
        val main = launch()
        val tab = dramaTab(main)
        val navigator = main.get().magicIndicator.navigator as CommonNavigator
        fun open(title: String) = (0 until navigator.adapter.count).map { navigator.getPagerTitleView(it) as TextView }
            .first { it.text == title }.performClick()
        open("金元宝")
        idle(100)
        open("剧场")
        idle(100)
        open("金元宝")
        idle(2500)
        open("剧场")
        idle(100)
        // After the switches the tab fragment is the same instance, not a new one.
        assertSame(tab, dramaTab(main))
        idle(61_000)
        // 61 s passes the 60 s countdown, so the golden egg is hidden.
        assertEquals(View.GONE, tab.mDatabind.goldenEggView.visibility)
        GoldenEggView.refresh()
        // A real-time pause before settling; the refreshed egg is shown again with its countdown
        // reset to 60 s.
        Thread.sleep(100)
        TestBackend.settle()
        assertEquals(View.VISIBLE, tab.mDatabind.goldenEggView.visibility)
        assertEquals("60s后消失", tab.mDatabind.goldenEggView.tvCountdown.text.toString())
    }
}
