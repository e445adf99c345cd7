/*
 * Measures foreground time by counting started activities through a registered lifecycle callback,
 * and reports it to StatisticsListener objects. When the count rises from zero it stamps
 * lastTimestamp, notifies listeners and starts two Timers. When it falls back to zero it adds the
 * elapsed slice to the runtime counters, notifies listeners and cancels both timers. Timer tasks
 * post to the main looper, so ticks and lifecycle events update the shared counters on one thread.
 * Statistics.init(application) must run before any measuring happens.
 */
package com.garrilix.statistics

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.Timer
import java.util.TimerTask

import unnamed.RuntimeCheck

class Statistics {
    /**
     * app切换到前台的时间戳
     */
    private var lastTimestamp: Long = 0
    /**
     * 程序运行时间
     */
    private var totalRuntime: Long = 0
    /**
     * 程序停止时的时间戳
     */
    private var stopTime: Long = 0
    /**
     * 程序运行时间
     */
    private var runtime: Long = 0
    /**
     * 程序运行时间 上报间隔时间
     */
    private var reportRuntime: Long = 0

    /**
     * Starts at 180 s and is replaced only through setConfig with a value of at least 10 s.
     */
    private var config: ReportingConfig = ReportingConfig()
    private val tag = "GarrilixStatistics"
    /**
     * The timers and tasks are non-null only while the app is in the foreground, and setConfig
     * relies on that.
     */
    private var rewardTimer: Timer? = null
    private var reportTimer: Timer? = null
    private var rewardTask: TimerTask? = null
    private var reportTask: TimerTask? = null
    private val defaultInterval: Long = 60 * 1000 //默认时间间隔 1分钟
    /**
     * Counts nominal report-tick time since the last gear report, and is kept across background
     * periods.
     */
    private var reportTime: Long = 0
    /**
     * Number of activities started but not yet stopped.
     */
    private var foregroundCount: Int = 0
    /**
     * Minimum background time, in ms, before returning to the foreground counts as a restart for
     * appStart.
     */
    private val reportThreshold = 60 * 1000

    /**
     * 上报配置列表:1，3，5，5，10 ... 分钟
     */
    private val timeGears = arrayOf(1, 3, 5, 5, 10)
    /**
     * Index into timeGears; advanceTimeGear never moves it past the last index.
     */
    private var timeGearIndex: Int = 0
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Stays 0 until the first time the app goes to the background.
     */
    private var backgroundedAt = 0L
    private var needReport = true
    private val listeners: ArrayList<StatisticsListener> = arrayListOf()

    /**
     * Returns the live list rather than a copy, so changes made by callers affect who gets
     * notified.
     */
    fun getListeners(): ArrayList<StatisticsListener> {
        return  listeners
    }
    /**
     * Cancels first so at most one reward timer runs. A new Timer and TimerTask are needed because
     * a cancelled java.util.Timer cannot schedule again. For example, 180 s becomes a first tick
     * after 180000 ms, then one every 180000 ms.
     */
    fun startRewardTimer() {
        cancelRewardTimer()
        rewardTimer = Timer()
        rewardTask = object : TimerTask() {
            override fun run() {
                // Timer threads hand the work to the main thread, so rewardTick never races the
                // lifecycle callbacks over the counters.
                mainHandler.post {
                    rewardTick()
                }
            }
        }
        Log.d(
            tag,
            "startRewardTime() called config.reporting_interval= ${config.reporting_interval}"
        )
        rewardTimer?.schedule(
            rewardTask,
            config.reporting_interval * 1000,
            config.reporting_interval * 1000
        )
    }

    private fun startReportTimer() {
        cancelReportTimer()
        reportTimer = Timer()
        RuntimeCheck.check()
        reportTask = object : TimerTask() {
            override fun run() {
                mainHandler.post {
                    reportTick()
                }
            }
        }
        // The first report tick comes 60 s after foregrounding, then one every 60 s.
        reportTimer?.schedule(reportTask, defaultInterval, defaultInterval)
    }

    /**
     * The null-safe calls make this a no-op when no timer exists.
     */
    fun cancelRewardTimer() {
        rewardTimer?.cancel()
        rewardTask?.cancel()
        rewardTimer = null
        rewardTask = null
    }

    fun cancelReportTimer() {
        reportTimer?.cancel()
        reportTask?.cancel()
        reportTimer = null
        reportTask = null
    }

    private val lifecycleCallbacks = object : SimpleActivityLifecycleCallbacks() {

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            Log.d(
                tag,
                "onActivityStarted() called with: activity = ${activity.javaClass.simpleName} foregroundActivityCount=$foregroundCount"
            )
            // Only the start that lifts the count from zero counts as foregrounding. Moving
            // between activities does not, because the next activity starts before the previous
            // one stops.
            if (foregroundCount == 0) {
                Log.e(tag, "可能刚启动||后台回到前台")
                Log.d(tag,"totalRuntime =" + totalRuntime +  " " + "runtime = " + runtime + ",reportRuntime=" + reportRuntime + " ")
                //前台激活，重新开始计时
                lastTimestamp = System.currentTimeMillis()

                // On first launch backgroundedAt is 0, so backgroundTime is the whole epoch time
                // and is always over the threshold.
                val backgroundTime = lastTimestamp - backgroundedAt
                // For example, 45 s spent in the background gives 45000 < 60000, so the result is
                // false.
                val overThreshold = backgroundTime >= reportThreshold
                for (listener in listeners) {
                    listener.onForegrounded(backgroundTime)
                }

                for (listener in listeners) {
                    listener.onRewardTick(runtime, this@Statistics)
                }

                // needReport starts true, so the first foreground always fires appStart. After
                // that it fires only after at least 60 s in the background.
                if (needReport || overThreshold) {
                    for (listener in listeners) {
                        // On the first launch both arguments are true. Later calls pass false and
                        // true.
                        listener.appStart(needReport, overThreshold)
                    }
                    needReport = false
                }

                //计时器重新开始计时
                startReportTimer()
                // Restarting both timers makes their intervals count from this foreground moment.
                startRewardTimer()
            }
            foregroundCount++
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            Log.w(
                tag,
                "onActivityStopped() called with: activity = ${activity.javaClass.simpleName} foregroundActivityCount=$foregroundCount"
            )
            foregroundCount--
            if (foregroundCount <= 0) {
                Log.e(tag, "前台退到后台")
                //退到后台，计算运行时间
                stopTime = System.currentTimeMillis()
                backgroundedAt = stopTime
                // Ticks move lastTimestamp forward, so this is only the time since the last tick.
                // For example, foreground at 0 s, ticks at 60 s and 120 s, and a stop at 150 s
                // give a dTime of 30 s.
                val dTime = stopTime - lastTimestamp
                runtime += dTime
                reportRuntime += dTime
                totalRuntime += dTime
                Log.d(
                    tag,
                    "app运行总时长：runtime =" + runtime + ",reportRuntime=" + reportRuntime + ",单次活跃时长：" + dTime
                )

                for (listener in listeners) {
                    listener.onBackgrounded(dTime)
                }
                for (listener in listeners) {
                    // Reports on every backgrounding whatever the gear, but it leaves reportTime
                    // and the gear unchanged.
                    listener.onReported(reportRuntime, this@Statistics)
                }
                // Cancelling keeps ticks from adding background time to the counters.
                cancelReportTimer()
                //暂停计数器
                cancelRewardTimer()
            }
        }


    }

    init {
        RuntimeCheck.check()
    }

    private fun registerCallbacks(
        application: Application
    ) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun addListener(listener: StatisticsListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: StatisticsListener) {
        listeners.remove(listener)
    }

    fun setConfig(config: ReportingConfig) {
        // Intervals below 10 s are rejected and the previous config stays in effect.
        if (config.reporting_interval < 10) {
            Log.e(tag, "setConfig() 接口返回值太小 config.reporting_interval = ${config.reporting_interval}")
            return
        }
        this.config = config
        // A restart happens only while the app is in the foreground. Otherwise the new interval
        // applies from the next foreground start.
        if (null != rewardTimer) {
            cancelRewardTimer()
            startRewardTimer()
        }
    }

    companion object {
        /**
         * The lazy, synchronized holder builds one shared instance on first access from any
         * thread.
         */
        private val instanceLazy: Lazy<Statistics> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Statistics() }

        fun getInstance(): Statistics = instanceLazy.value

        fun init(context: Application) {
            getInstance().registerCallbacks(context)
        }
    }

    /**
     * Clears only runtime. reportRuntime and totalRuntime keep accumulating.
     */
    fun resetRuntime() {
        runtime = 0
    }

    fun resetReportRuntime() {
        reportRuntime = 0
    }

    /**
     * Turns the current gear's minutes into ms. For example, index 2 holds 5, which gives 300000.
     */
    private fun computeCurrentInterval(): Long {
        if (timeGearIndex <= timeGears.size - 1) {
            val reportInterval = timeGears.get(timeGearIndex)
            return (reportInterval * 60 * 1000).toLong()
        }
        return defaultInterval
    }


    /**
     * The index goes 0, 1, 2, 3, 4 and then stays at 4, so reports keep the 10-minute gear.
     */
    private fun advanceTimeGear() {
        val max = timeGears.size - 1
        if (timeGearIndex <= max - 1) timeGearIndex++ else timeGearIndex = max
    }

    /**
     * Adds the time since lastTimestamp and then moves lastTimestamp forward, so the tickers and
     * the stop handler never count the same span twice.
     */
    private fun rewardTick() {
        val ts = System.currentTimeMillis()
        stopTime = ts
        val dTime = ts - lastTimestamp
        runtime += dTime
        reportRuntime += dTime
        totalRuntime += dTime
        lastTimestamp = ts

        Log.d(tag, "run() called runTime = $reportRuntime rewardTime = $runtime")
        for (listener in listeners) {
            listener.onRewardTick(runtime, this@Statistics)
        }
    }

    private fun reportTick() {
        val ts = System.currentTimeMillis()
        stopTime = ts
        val dTime = ts - lastTimestamp
        runtime += dTime
        reportRuntime += dTime
        totalRuntime += dTime
        lastTimestamp = ts

        // Adds the nominal 60 s per tick rather than the measured dTime.
        reportTime += defaultInterval

        Log.d(tag, "定时：reporttime=$reportTime totalRuntime =$totalRuntime runtime = $runtime,reportRuntime=$reportRuntime dTime=${dTime} ")
        // The first report comes after 1 tick, then after 3, 5, 5, and every 10 ticks from then
        // on.
        if (reportTime >= computeCurrentInterval()){
            Log.d(tag, "执行回调::totalRuntime =$totalRuntime runtime = $runtime dTime=${dTime} reporttime=$reportTime timeGear=$timeGearIndex")
            advanceTimeGear()
            reportTime = 0
            for (listener in listeners) {
                // Passes reportRuntime without clearing it. Clearing happens only through
                // resetReportRuntime.
                listener.onReported(reportRuntime, this@Statistics)
            }
        }
    }
}
