/*
 * Robolectric tests of usage statistics: foreground time taken from activity lifecycle moves, its
 * reports to TestBackend, background and foreground gaps passed to listeners, and the lower limit
 * on the reporting interval. Tests move time forward with elapse and call TestBackend.settle
 * before reading the backend user's counters. setUp starts the backend and resets the report state
 * before each test.
 */
package com.garrilix.statistics

import android.app.Activity
import android.os.Looper
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.report.UsageDurationReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.garrilix.statistics"])
class StatisticsTest {
    private val statistics = Statistics.getInstance()

    @Before
    fun setUp() {
        TestBackend.start()
        statistics.resetReportRuntime()
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due by then.
     */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun reportsStartOnceAndForegroundTimeUntilTheBackendAcceptsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        elapse(5)
        activity.pause().stop()
        TestBackend.settle()
        // refused before any start report: the 5 s stay counted
        assertEquals(0L, TestBackend.user().reportedSeconds)

        UsageDurationReporter.start()
        // A repeated start() is expected to add no second start report.
        UsageDurationReporter.start()
        TestBackend.settle()
        assertEquals(1, TestBackend.user().startReports)

        activity.restart()
        elapse(3)
        activity.stop()
        TestBackend.settle()
        // 8 = the 5 s kept from the refused report + these 3 s.
        assertEquals(8L, TestBackend.user().reportedSeconds)

        activity.restart()
        elapse(2)
        activity.stop()
        TestBackend.settle()
        // 10 = the 8 s already accepted + 2 s; no second is sent twice.
        assertEquals(10L, TestBackend.user().reportedSeconds)

        // back after a minute or more in the background: a restart report
        elapse(61)
        activity.restart()
        TestBackend.settle()
        assertEquals(2, TestBackend.user().startReports)
        activity.stop()
    }

    @Test
    fun countsForegroundAndBackgroundTimeAcrossActivities() {
        val foregrounded = mutableListOf<Long>()
        val backgrounded = mutableListOf<Long>()
        statistics.addListener(object : StatisticsListener {
            override fun onForegrounded(backgroundTime: Long) { foregrounded += backgroundTime }
            override fun onBackgrounded(dTime: Long) { backgrounded += dTime }
        })
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        elapse(2)
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        elapse(2)
        // Stopping one of two started activities is expected to report nothing.
        assertEquals(listOf<Long>(), backgrounded)
        second.pause().stop()
        // About 4000 ms, from the first setup at 0 s to the last stop at 4 s, give or take 100 ms.
        assertEquals(4000.0, backgrounded.single().toDouble(), 100.0)
        elapse(7)
        second.restart()
        // The 7 s spent in the background come back as about 7000 ms.
        assertEquals(7000.0, foregrounded.last().toDouble(), 100.0)
        second.stop()
    }

    @Test
    fun refusesReportingIntervalsUnderTenSeconds() {
        val config = Statistics::class.java.getDeclaredField("config").apply { isAccessible = true }
        val ten = ReportingConfig(10)
        statistics.setConfig(ten)
        statistics.setConfig(ReportingConfig(9))
        // A 9 s config is expected to be refused, which leaves the 10 s one in place.
        assertSame(ten, config.get(statistics))
    }
}
