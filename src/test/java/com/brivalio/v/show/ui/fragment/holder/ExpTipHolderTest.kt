/*
 * Drives the drama tab through away-and-back cycles to check the use-time experience reward. Time
 * on the tab is held while the page is stopped and reported only after resume. The report raises
 * exp and shows a toast, and at a level boundary it also shows the level-up dialog. All waiting
 * uses the main looper's virtual clock, and TestBackend.settle follows each step so backend
 * replies land before the asserts.
 */
package com.brivalio.v.show.ui.fragment.holder

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brivalio.backend.FIRST_START_EXP
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.csjdrama.DramaTabLauncher
import com.garrilix.splash.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.garrilix.statistics"])
class ExpTipHolderTest {

    /**
     * Advances the paused main looper's clock and runs every task due in that span, without real
     * waiting.
     */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A minute on the drama tab, then away and back: the reward tick comes while the tab is not resumed yet. */
    private fun watchAMinuteAndComeBack(main: ActivityController<MainActivity>) {
        elapse(60)
        main.pause().stop()
        main.restart()
        TestBackend.settle()
    }

    @Test
    fun useTimeHeldWhileAwayIsReportedAfterResumeWithTheExpToastALevelUpShowsTheDialogAndARestartIsRewarded() {
        val main = DramaTabLauncher.launch()
        watchAMinuteAndComeBack(main)
        // Still zero after the restart, because the tick is held until the tab resumes.
        assertEquals(0, TestBackend.user().exp)
        // Resuming releases the held tick, and one more second lets its report run before the
        // settle.
        main.resume()
        elapse(1)
        TestBackend.settle()
        assertEquals(10, TestBackend.user().exp)
        assertEquals("使用时长奖励\n10经验值", (ShadowToast.getLatestToast().view as TextView).text.toString())

        // 95 plus the 10 use-time exp gives 105, which crosses into level 2 and leaves exp at the
        // 105 the last assert builds on.
        TestBackend.user().exp = 95
        watchAMinuteAndComeBack(main)
        main.resume()
        elapse(1)
        TestBackend.settle()
        assertEquals(2, TestBackend.user().level)
        // Filtering on tvLevelNext picks the level-up dialog even if other dialogs were shown
        // earlier in the run.
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tvLevelNext) != null }
        assertEquals("您已升级为等级2", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("到达等级3可提现1.50元", dialog.findViewById<TextView>(R.id.tvLevelNext).text.toString())

        // back after more than 5 minutes away: the restart reward, then the use time held behind it
        elapse(60)
        main.pause().stop()
        // 360 seconds pass on the clock while the activity is stopped.
        elapse(6 * 60)
        main.restart()
        main.resume()
        elapse(1)
        TestBackend.settle()
        // The total is the 105 left by the level-up, plus FIRST_START_EXP for the restart, plus
        // the held 10 for use time. The toast shows the use-time text because that reward is
        // reported last.
        assertEquals(105 + FIRST_START_EXP + 10, TestBackend.user().exp)
        assertEquals("使用时长奖励\n10经验值", (ShadowToast.getLatestToast().view as TextView).text.toString())
    }
}
