// Replacement for the app's backend (see BackendServer): the wallet (page from the user's account, the amounts with
// their status and exp/level requirements, the withdraw) and the withdraw rule other withdraw paths share.
package com.brivalio.backend

import java.util.concurrent.ConcurrentHashMap

/** A wallet amount; [once]: one withdraw per user; [exp] / [level]: reached first. */
class WalletAmount(val cents: Int, val exp: Int = 0, val level: Int = 0, val once: Boolean = false)

val WALLET_AMOUNTS = listOf(
    WalletAmount(30, once = true), WalletAmount(100, exp = 60), WalletAmount(500, level = 3),
    WalletAmount(1000, level = 5), WalletAmount(2000, level = 8), WalletAmount(5000, level = 12),
)
/** From this amount on a withdraw is big (verified first, customer service on the result). */
const val BIG_WITHDRAW_CENTS = 2000
const val WITHDRAW_EXP = 10
const val PAY_ALIPAY = 2

/** The once-amounts each user has taken, by uid. */
private val takenOnce = ConcurrentHashMap<String, MutableSet<Int>>()

/**
 * The withdraw rule: signed in (WeChat), the payout account ([payType] 1 WeChat, 2 Alipay) bound, the balance covers
 * [cents], [exp] and [level] reached. Lowers the balance, adds [WITHDRAW_EXP] and answers the WithdrawResult.
 */
fun BackendServer.User.withdraw(cents: Int, payType: Int, exp: Int = 0, level: Int = 0): Map<String, Any?> {
    if (!wechatBound) throw Refused(3001, "请先登录")
    if (payType == PAY_ALIPAY && !alipayBound) throw Refused(3002, "请先绑定支付宝")
    if (cents <= 0) throw Refused(1002, "bad amount")
    if (balanceCents < cents) throw Refused(3003, "余额不足")
    if (this.level < level) throw Refused(3004, "等级不足")
    if (this.exp < exp) throw Refused(3005, "经验值不足")
    balanceCents -= cents
    grant(0, WITHDRAW_EXP)
    val big = cents >= BIG_WITHDRAW_CENTS
    return mapOf(
        "money" to yuan(cents), "exp" to WITHDRAW_EXP, "payType" to if (payType == PAY_ALIPAY) 0 else 1, "is_big" to big,
        "withdraw_tips2" to "预计24小时内到账", "waiter_url" to if (big) "https://kefu.example/withdraw" else null,
    )
}

private fun taken(user: BackendServer.User, index: Int) = WALLET_AMOUNTS[index].once && index in takenOnce[user.uid].orEmpty()

val walletRoutes: Map<String, Route> = mapOf(
    "/api/wallet/page" to { user, f ->
        val amounts = WALLET_AMOUNTS.mapIndexed { i, a ->
            // what is missing: levels (type 2), else exp (type 3)
            val (type, missing) = if (user.level < a.level) 2 to a.level - user.level else 3 to maxOf(0, a.exp - user.exp)
            mapOf("money" to yuan(a.cents), "status" to if (taken(user, i)) 1 else 0, "txTipsType" to type, "txTipsVal" to missing,
                "tixian" to mapOf("id" to "$i", "money" to yuan(a.cents), "payType" to PAY_ALIPAY, "big" to (a.cents >= BIG_WITHDRAW_CENTS)))
        }
        mapOf(
            "userMoney" to yuan(user.balanceCents), "userExp" to user.exp, "upgradeExp" to user.level * LEVEL_EXP,
            "actTips" to "提现到支付宝，每次提现+${WITHDRAW_EXP}经验", "moneyDetailUrl" to "http://${f["host"]}/h5/money_detail.html",
            "withdrawDetailUrl" to "http://${f["host"]}/h5/withdraw_all.html", "moneyList" to amounts + mapOf("isAllMoney" to true),
        )
    },
    // an amount of the list, each once-amount once
    "/api/wallet/withdraw" to { user, f ->
        val index = f["id"]?.toIntOrNull() ?: -1
        val amount = WALLET_AMOUNTS.getOrNull(index) ?: throw Refused(1002, "no such amount")
        if (taken(user, index)) throw Refused(3006, "该金额仅可提现一次")
        user.withdraw(amount.cents, f["pay_type"]?.toIntOrNull() ?: PAY_ALIPAY, amount.exp, amount.level)
            .also { if (amount.once) takenOnce.getOrPut(user.uid) { ConcurrentHashMap.newKeySet() } += index }
    },
)
