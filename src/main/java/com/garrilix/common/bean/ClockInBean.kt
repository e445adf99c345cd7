/*
 * Holds the clock-in page's data in mutable fields with non-null defaults, so a page can render it
 * before every field arrives: an empty day list, zeroed counters, an empty Progress and an empty
 * rule link.
 */
package com.garrilix.common.bean

/** The clock-in page: the days of the cycle, the streak, today's success count and task progress, the rule page. */
class ClockInBean {
    var dakaList: List<Day> = emptyList()
    var lXDaka = 0
    var successNum = 0
    var jindu = Progress()
    /** Today's day, claimed with this id; -1 while unknown. */
    var isNowId = -1
    var guiZeUrl = ""

    /** A day; [status] 0 open / not reached, 1 claimable, 2 claimed, 3 missed. [itemType] 1 and [spanSize] 2: the last. */
    class Day {
        var id = 0
        var day = 0
        var gold = ""
        var status = 0
        var isNow = false
        var itemType = 0
        /**
         * One column by default, and a day with spanSize 2 takes two grid columns.
         */
        var spanSize = 1
    }

    /** Today's task: [start] of [end] reward videos watched. */
    class Progress {
        var start = 0
        var end = 0
    }
}

/** A claimed clock-in reward (yuan). */
class ClockInRewardBean(val gold: String = "")
