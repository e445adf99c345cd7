package com.garrilix.common.bean

/** A reward's exp and the level after it: [level_upgrade] levels gained, the next level and the yuan it allows. */
class ActiveReportingBean(
    val exp: Int = 0,
    val level: String = "",
    val level_upgrade: Int = 0,
    val next_level: String = "",
    val next_level_tx: String = ""
)
