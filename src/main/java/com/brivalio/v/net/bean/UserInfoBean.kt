package com.brivalio.v.net.bean

/** The user's account: balance in yuan, exp, level and the exp the next level needs. */
class UserInfoBean(
    val money: String = "0.00",
    val exp: Int = 0,
    val level: Int = 1,
    val next_level_exp: Int = 0
)
