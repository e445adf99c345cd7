/*
 * Turns statistics callbacks into server event reports through a lazily created
 * UsageDurationViewModel. App start sends event 1 with zero runtime. onReported sends event 2 with
 * the accumulated runtime. The runtime counter is reset only after a successful upload, so after a
 * failure the time is kept for the next report.
 */
package com.brivalio.v.show.report

import android.util.Log
import com.garrilix.statistics.Statistics
import com.garrilix.statistics.StatisticsListener

open class UsageDurationStatisticsListener : StatisticsListener {
    private val tag = "GarrilixStatistics-UsageDurationStatisticsListener"
    override fun onReported(runtime: Long, statistics: Statistics) {
        super.onReported(runtime, statistics)
        Log.d(tag, "report() called with: runtime = $runtime, statistics = $statistics")
        // Runtimes under 1000 are skipped. The view model divides by 1000, so 999 would be sent as
        // 0.
        if (runtime < 1000) return
        viewmodel.requestCkkkEventReporting(2,runtime){ code ->
            if (code==1) {
                // Code 1 is the view model's success result; code 0 leaves the runtime counter
                // untouched.
                statistics.resetReportRuntime()
            }
        }


    }

    override fun onRewardTick(runtime: Long, statistics: Statistics) {
        super.onRewardTick(runtime, statistics)
    }

    override fun appStart(isFirst: Boolean, equalRestart: Boolean) {
        super.appStart(isFirst, equalRestart)
        Log.d(
            tag,
            "appStart() called with: isFirst = $isFirst, equalRestart = $equalRestart"
        )
        viewmodel.requestCkkkEventReporting(1,0L) { }
    }

    override fun onBackgrounded(runtime: Long) { super.onBackgrounded(runtime) }
    override fun onForegrounded(runtime: Long) { super.onForegrounded(runtime) }

    val viewmodel by lazy { UsageDurationViewModel() }
}
