/*
 * A process-wide singleton that sends the app-start report once. start() sets appStarted before
 * calling listener.appStart(true, false), because the listener forwards to the reporting
 * superclass only while appStarted is true. Calls made before start() are dropped.
 */
package com.brivalio.v.show.report

import android.util.Log

object UsageDurationReporter {
    private var firstStart = true

    fun start() {
        // 防重复启动
        if (!firstStart) return
        appStarted=true
        listener.appStart(true,false)//启动上报
        firstStart = false

    }

    private var appStarted = false
    fun isAppStarted(): Boolean {
        return appStarted
    }

    val listener: UsageDurationStatisticsListener =
        object : UsageDurationStatisticsListener() {
            override fun appStart(isFirst: Boolean, equalRestart: Boolean) {
                // Either flag counts only after start(). For example, appStart(false, true) before
                // start() is ignored.
                if (isFirst && isAppStarted() || equalRestart && isAppStarted()) {

                    Log.e(
                        "OkHttp",
                        ("appStart() called with: isCallFirstStart = ${isAppStarted()} ," +
                                "isFirst = $isFirst, equalRestart = $equalRestart")
                    )
                    super.appStart(isFirst, equalRestart)
                }
            }
        }

}
