// Replacement for the app's backend (see BackendServer): the clock-in tab's endpoints — a cycle of CLOCK_IN_DAYS daily
// clock-ins per user, each day's task (reward videos watched at the clock-in ad position), one claim a day paid into
// the user's account, the streak — and the record of reward ads watched that the app's ad layer reports.
package com.brivalio.backend

import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

const val CLOCK_IN_DAYS = 7
/** Reward videos a day's task asks for, and the ad (type, position) they are watched at. */
const val CLOCK_IN_VIDEOS = 2
const val CLOCK_IN_AD_TYPE = 19000
const val CLOCK_IN_AD_POSITION = 1048
/** What each day of the cycle pays (fen); the last day pays most. */
val CLOCK_IN_CENTS = listOf(10, 10, 20, 20, 30, 30, 100)

private class ClockIn(var cycleStart: LocalDate) {
    val claimed = mutableSetOf<LocalDate>()
}

private val clockIns = ConcurrentHashMap<String, ClockIn>()
/** Reward ads watched, by uid: (day, type, position) → count. */
private val rewardAds = ConcurrentHashMap<String, MutableMap<Triple<LocalDate, Int, Int>, Int>>()

fun rewardAdsToday(user: BackendServer.User, type: Int, position: Int): Int =
    rewardAds[user.uid]?.get(Triple(LocalDate.now(), type, position)) ?: 0

/** The user's cycle, started anew on the first visit and once the last one has run out. */
private fun clockIn(user: BackendServer.User): ClockIn {
    val today = LocalDate.now()
    val state = clockIns.getOrPut(user.uid) { ClockIn(today) }
    if (!today.isBefore(state.cycleStart.plusDays(CLOCK_IN_DAYS.toLong()))) state.cycleStart = today
    return state
}

/** 0 task not done / day not reached, 1 claimable, 2 claimed, 3 missed. */
private fun status(user: BackendServer.User, state: ClockIn, day: LocalDate): Int {
    val today = LocalDate.now()
    return when {
        day in state.claimed -> 2
        day.isBefore(today) -> 3
        day == today && rewardAdsToday(user, CLOCK_IN_AD_TYPE, CLOCK_IN_AD_POSITION) >= CLOCK_IN_VIDEOS -> 1
        else -> 0
    }
}

/** Days claimed in a row up to today (or up to yesterday while today is still open). */
private fun streak(state: ClockIn): Int {
    var day = LocalDate.now().let { if (it in state.claimed) it else it.minusDays(1) }
    var count = 0
    while (day in state.claimed) {
        count++
        day = day.minusDays(1)
    }
    return count
}

val clockInRoutes: Map<String, Route> = mapOf(
    "/api/ad/reward" to { user, f ->
        val type = f["type"]?.toIntOrNull() ?: throw Refused(1001, "no ad type")
        val position = f["position"]?.toIntOrNull() ?: throw Refused(1001, "no ad position")
        val counts = rewardAds.getOrPut(user.uid) { ConcurrentHashMap() }
        val key = Triple(LocalDate.now(), type, position)
        counts[key] = (counts[key] ?: 0) + 1
        mapOf("count" to counts[key])
    },
    "/api/clockin/info" to { user, f ->
        val state = clockIn(user)
        val today = LocalDate.now()
        val days = (0 until CLOCK_IN_DAYS).map { state.cycleStart.plusDays(it.toLong()) }
        mapOf(
            "dakaList" to days.mapIndexed { i, day ->
                mapOf("id" to day.toEpochDay(), "day" to i + 1, "gold" to yuan(CLOCK_IN_CENTS[i]),
                    "status" to status(user, state, day), "isNow" to (day == today))
            },
            "lXDaka" to streak(state),
            "successNum" to clockIns.values.count { today in it.claimed },
            "jindu" to mapOf("start" to minOf(CLOCK_IN_VIDEOS, rewardAdsToday(user, CLOCK_IN_AD_TYPE, CLOCK_IN_AD_POSITION)),
                "end" to CLOCK_IN_VIDEOS),
            "isNowId" to today.toEpochDay(),
            "guiZeUrl" to "http://${f["host"]}/h5/clockin_rule.html",
        )
    },
    "/api/clockin/claim" to { user, f ->
        val state = clockIn(user)
        val today = LocalDate.now()
        if (f["id"]?.toLongOrNull() != today.toEpochDay()) throw Refused(3001, "只能领取今天的打卡奖励")
        when (status(user, state, today)) {
            2 -> throw Refused(3002, "今日奖励已领取")
            0 -> throw Refused(3003, "任务未完成，继续加油哦")
        }
        state.claimed += today
        val cents = CLOCK_IN_CENTS[(today.toEpochDay() - state.cycleStart.toEpochDay()).toInt()]
        user.grant(cents, 0)
        mapOf("gold" to yuan(cents))
    },
)
