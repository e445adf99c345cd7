/*
 * Exercises the floating reward views and the level-up dialog on a bare Activity whose content
 * view is one FrameLayout holding every view under test. setUp starts the backend and the ad SDK
 * before any view is built, so ads requested on click load against TestBackend. idle moves the
 * main looper's virtual clock. watchAd covers an ad's load delay plus its full play time, after
 * which rewards are settled through the backend.
 */
package com.brivalio.v.show.ui.view

import android.app.Activity
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.LevelUpDialog
import com.brivalio.video.utils.SoudPoolUtil
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.common.app.AppConfig
import com.garrilix.ad.msdk.AdSdkLauncher
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaPartsTest {
    private lateinit var activity: Activity
    /**
     * Views added here are attached to the activity's window, so they get attach callbacks and can
     * be clicked.
     */
    private lateinit var floats: FrameLayout

    @Before
    fun setUp() {
        TestBackend.start()
        // The ad SDK is initialised before any view asks it for an ad on click.
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        floats = FrameLayout(activity)
        activity.setContentView(floats)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The ad loads, shows and plays to its end. */
    private fun watchAd() = idle(500 + TTVideoAd.DURATION_MS)

    /**
     * Returns the same view, so a test can add and configure it in one expression.
     */
    private fun <T : View> add(view: T): T = view.also { floats.addView(it) }

    @Test
    fun goldenEggShowsThenATapPlaysTheAdAndItsRewardLandsOnTheWithdrawView() {
        // The withdraw view is given the container for its reward label, and the egg is linked to
        // it so the egg's reward shows there.
        val withdraw = add(JLWithdrawLevelView(activity, null)).apply { setFloatViewContainer(floats) }
        val egg = add(GoldenEggView(activity, null)).apply { attachJLWithdrawLevelView(withdraw) }
        // taken off and put back (a page's view re-added): it still takes the shared countdown
        floats.removeView(egg)
        floats.addView(egg)
        // refresh is called on the class, not on this view, so it reaches the egg only through
        // shared state. The sleep and the settle let its backend request finish before visibility
        // is checked.
        GoldenEggView.refresh()
        Thread.sleep(100)
        TestBackend.settle()
        assertEquals(View.VISIBLE, egg.visibility)
        // The text reads the full 60 seconds because no looper time has passed since refresh.
        assertEquals("60s后消失", egg.tvCountdown.text.toString())

        egg.performClick()
        watchAd()
        TestBackend.settle()
        // A reward of 0.05 yuan and 20 exp: the label shows the gain, and the view shows balance,
        // level 1 and 20 of 100 exp. The backend holds 5 cents.
        assertEquals("+0.05元  +20经验", withdraw.label.text.toString())
        assertEquals("¥0.05  Lv.1  20/100", withdraw.text.toString())
        assertEquals(5, TestBackend.user().balanceCents)
        // soundPool is a private field of SoudPoolUtil, so reflection reads it, and the shadow
        // reports whether the reward sound was played.
        val pool = SoudPoolUtil::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        assertTrue(shadowOf(pool.get(SoudPoolUtil.INSTANCE) as SoundPool).wasResourcePlayed(R.raw.add_red_sound))
        // Once REWARD_SHOW_MS has passed, both the reward label and the egg are hidden.
        idle(JLWithdrawLevelView.REWARD_SHOW_MS)
        assertEquals(View.GONE, withdraw.label.visibility)
        assertEquals(View.GONE, egg.visibility)
    }

    @Test
    fun aRewardAdPlayedToItsEndOnTheNineGridAsksForProgressWithItsEcpm() {
        val nine = add(WxNineLotteryAccFloatView(activity, null))
        // The float view carries an infinitely repeating ScaleAnimation from the moment it is
        // built.
        val animation = nine.animation as ScaleAnimation
        assertEquals(Animation.INFINITE, animation.repeatCount)
        var asked: String? = null
        nine.setOnRequestAddProgressListener(object : WxNineLotteryAccFloatView.OnRequestAddProgressListener {
            override fun onRequestAddProgress(ecpm: String) {
                asked = ecpm
            }
        })
        // The first click opens a dialog. Dismissing it without watching must not ask for
        // progress, so asked stays null.
        nine.performClick()
        idle(500)
        ShadowDialog.getShownDialogs().last().dismiss()
        assertNull(asked)

        nine.performClick()
        watchAd()
        // A full watch passes the ad's ecpm as a string that parses to a positive Int.
        assertTrue(asked!!.toInt() > 0)
        // addProgress moves the count from 0 to 1 of 9.
        nine.addProgress()
        assertEquals("追剧赢现金 1/9", nine.text.toString())
    }

    @Test
    fun levelUpShowsOnTheFloatViewAndInTheDialogUntilItsButton() {
        val upgrade = add(LevelUpgradeAccFloatView(activity, null))
        var told: String? = null
        upgrade.setOnListener(object : LevelUpgradeAccFloatView.OnLevelUpgradeListener {
            override fun onUpgrade(newLevel: String, nextLevel: String, nextLevelTx: String) {
                told = newLevel
            }
        })
        // show takes the new level, the next level and the next level's cash amount, and the
        // listener gets the new level at once.
        upgrade.show("3", "4", "2.0")
        assertEquals("3", told)
        assertEquals("恭喜升到Lv.3\n到达Lv.4可提现2.0元", upgrade.text.toString())
        // The float view hides itself once SHOW_MS has passed.
        idle(LevelUpgradeAccFloatView.SHOW_MS)
        assertEquals(View.GONE, upgrade.visibility)

        // The dialog gets its texts directly and is shown through XPopup, and its databind fields
        // are read after show.
        val dialog = LevelUpDialog(activity, "您已升级为等级3", "到达等级4可提现2.0元")
        XPopup.Builder(activity).asCustom(dialog).show()
        assertEquals("您已升级为等级3", dialog.databind.tvTitle.text.toString())
        assertEquals(View.VISIBLE, dialog.databind.tvLevelNext.visibility)
        // The dialog stays shown until its button is clicked, which dismisses it.
        dialog.databind.btn.performClick()
        assertFalse(dialog.isShow)
    }
}
