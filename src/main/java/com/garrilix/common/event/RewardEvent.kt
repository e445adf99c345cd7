package com.garrilix.common.event

/** A reward ad was watched to its end: [type] of the screen that asked, [code] its position (AdRequest). */
class RewardEvent(val type: Int, val code: Int)
