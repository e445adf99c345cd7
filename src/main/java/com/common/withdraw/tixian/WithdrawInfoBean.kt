package com.common.withdraw.tixian

/** A withdraw request: the amount [id] and [money], the account it goes to ([payType] 1 WeChat, 2 Alipay). */
class WithdrawInfoBean(
    val id: String = "",
    val money: String = "",
    val payType: Int = 2,
    private val big: Boolean = false,
    val bigVerifyContent: String? = null,
) {
    /** A big amount: the user confirms a verification first. */
    fun isBig(): Boolean = big
}
