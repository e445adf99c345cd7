package com.brivalio.v.net.bean

/** A golden egg's reward: [status] 1 when granted, with the money (yuan) and exp it brought. */
class GoldenEggShowRewardBean(val status: Int = 0, val money: String? = null, val exp: String? = null)
