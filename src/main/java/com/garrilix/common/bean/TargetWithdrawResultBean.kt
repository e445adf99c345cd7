package com.garrilix.common.bean

/** The RTA (1-yuan) withdraw paid out: its amount in yuan. */
class TargetWithdrawResultBean(val money: String? = null)
