package com.garrilix.common.bean

/**
 * An amount in the wallet's grid. [status] 1: can't be chosen (taken already); [txTipsVal] levels (or, with
 * [txTipsType] 3, exp) still missing; [tixian] the withdraw request for it.
 */
class MoneyBean(
    val isAllMoney: Boolean = false,
    val money: String? = null,
    val txTipsVal: Int? = null,
    val txTipsType: Int? = null,
    val status: Int = 0,
    var select: Boolean = false,
    val tixian: Any? = null,
)

/** The wallet page: balance, exp towards the next level, the amounts and the detail pages. */
class WithdrawPageBean(
    val userMoney: String? = null,
    val userExp: Int = 0,
    val upgradeExp: Int = 0,
    val actTips: String? = null,
    val moneyDetailUrl: String? = null,
    val withdrawDetailUrl: String? = null,
    val moneyList: MutableList<MoneyBean>? = null,
)
