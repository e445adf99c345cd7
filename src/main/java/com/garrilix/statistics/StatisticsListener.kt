/*
 * Callbacks that Statistics delivers on the main thread. Every method has an empty default, so
 * implementers override only what they use.
 */
package com.garrilix.statistics

interface StatisticsListener {

    /**
     * 奖励计时器每次触发及回到前台时回调，time 为累计运行时间
     */
    fun onRewardTick(time: Long, statistics: Statistics) {

    }

    /**
     * 到达当前上报档位或退到后台时回调，time 为 reportRuntime
     */
    fun onReported(time: Long, statistics: Statistics) {

    }

    fun onForegrounded(backgroundTime: Long) {

    }

    fun onBackgrounded(dTime: Long) {

    }

    fun appStart(isFirst: Boolean, equalRestart: Boolean){

    }

}
