package com.garrilix.common.bean

/** A watching reward: money (yuan) and exp, and the level after it (see [ActiveReportingBean]). */
class GetUserRewardExpAndMoneyBean(
    val money: String? = null,
    val exp: String? = null,
    val level: String = "",
    val level_upgrade: Int = 0,
    val next_level: String = "",
    val next_level_tx: String = ""
)
