/*
 * An open StatisticsListener whose overrides only forward to the interface's default methods.
 * Subclasses can override just the callbacks they need. onRewardTick is not overridden here.
 */
package com.brivalio.v.show.report

import com.garrilix.statistics.Statistics
import com.garrilix.statistics.StatisticsListener

open class UsageDurationNoOpListener : StatisticsListener {
    override fun onReported(runtime: Long, statistics: Statistics) { super.onReported(runtime, statistics) }
    override fun appStart(isFirst: Boolean, equalRestart: Boolean) { super.appStart(isFirst, equalRestart) }
    override fun onBackgrounded(runtime: Long) { super.onBackgrounded(runtime) }
    override fun onForegrounded(runtime: Long){ super.onForegrounded(runtime) }
}
