// Replacement for the app's backend (see BackendServer): the nine-grid lottery. Its prizes, the draws each user has
// left and how many of them come with a reward ad (jlspNum); a draw picks a prize by its rule and uses a draw, and a
// cash prize is paid into the account and withdrawn through the shared withdraw rule (WalletRoutes' User.withdraw).
package com.brivalio.backend

import java.util.concurrent.ConcurrentHashMap

/** A grid cell: [cents] of cash or [exp]. */
class LotteryPrize(val name: String, val cents: Int = 0, val exp: Int = 0)

val LOTTERY_PRIZES = listOf(
    LotteryPrize("0.1元", cents = 10), LotteryPrize("10经验", exp = 10), LotteryPrize("0.3元", cents = 30),
    LotteryPrize("20经验", exp = 20), LotteryPrize("0.5元", cents = 50), LotteryPrize("50经验", exp = 50),
    LotteryPrize("0.88元", cents = 88), LotteryPrize("100经验", exp = 100), LotteryPrize("1元", cents = 100),
)
const val LOTTERY_DRAWS = 5
const val LOTTERY_AD_DRAWS = 3
/** From these amounts a cash prize is withdrawn only after a captcha / with the phone verified. */
const val LOTTERY_CAPTCHA_CENTS = 50
const val LOTTERY_PHONE_CENTS = 88
const val LOTTERY_CAPTCHA_ID = "lottery"

/** A user's draws [left], of them [adDraws] with a reward ad, and the cash prizes won but not withdrawn yet. */
class LotteryState {
    var left = LOTTERY_DRAWS
    var adDraws = LOTTERY_AD_DRAWS
    val unpaid = mutableMapOf<String, Int>()
    var won = 0
}

private val states = ConcurrentHashMap<String, LotteryState>()

fun lotteryState(user: BackendServer.User): LotteryState = states.getOrPut(user.uid) { LotteryState() }

/**
 * The draw rule: a draw after a reward ad wins the biggest cash prize its ad paid for (ecpm per thousand shows, in
 * fen per show: ecpm / 10), at least the smallest; a draw without one wins the exp prize of its turn.
 */
private fun pick(ecpm: Int?, used: Int): LotteryPrize {
    val cash = LOTTERY_PRIZES.filter { it.cents > 0 }.sortedBy { it.cents }
    val exp = LOTTERY_PRIZES.filter { it.exp > 0 }
    return if (ecpm == null) exp[used % exp.size] else cash.lastOrNull { it.cents <= ecpm / 10 } ?: cash.first()
}

val lotteryRoutes: Map<String, Route> = mapOf(
    "/api/lottery/data" to { user, _ ->
        val s = lotteryState(user)
        mapOf("jlspNum" to s.adDraws.toString(), "remainNum" to s.left,
            "dataList" to LOTTERY_PRIZES.map { mapOf("name" to it.name, "type" to if (it.cents > 0) 1 else 2) })
    },
    "/api/lottery/draw" to { user, f ->
        val s = lotteryState(user)
        if (s.left <= 0) throw Refused(4001, "今日抽奖次数已用完")
        val ecpm = f["ecpm"]?.toIntOrNull()?.takeIf { s.adDraws > 0 }
        val prize = pick(ecpm, LOTTERY_DRAWS - s.left)
        s.left--
        if (ecpm != null) s.adDraws--
        user.grant(prize.cents, prize.exp)
        val tixian = if (prize.cents == 0) null else {
            val id = "${user.uid}-${++s.won}"
            s.unpaid[id] = prize.cents
            mapOf("money" to yuan(prize.cents), "withdrawId" to id, "type" to 1, "bindWx" to user.wechatBound,
                "bindZfb" to user.alipayBound, "isVerifyCaptcha" to (prize.cents >= LOTTERY_CAPTCHA_CENTS),
                "captchaId" to LOTTERY_CAPTCHA_ID, "verifyMode" to "MODE_CAPTCHA",
                "isVerifyPhone" to (prize.cents >= LOTTERY_PHONE_CENTS && redPaperState(user).phone == null))
        }
        mapOf("index" to LOTTERY_PRIZES.indexOf(prize), "remainNum" to s.left, "jlspNum" to s.adDraws.toString(),
            "result_exp" to if (prize.exp > 0) "+${prize.exp}经验值" else null, "tixian" to tixian)
    },
    // a prize won and not withdrawn, with its captcha passed and the phone verified when it asks
    "/api/lottery/withdraw" to { user, f ->
        val s = lotteryState(user)
        val id = f["id"].orEmpty()
        val cents = s.unpaid[id] ?: throw Refused(4003, "奖励不存在或已提现")
        if (cents >= LOTTERY_CAPTCHA_CENTS && f["validate"] != "ok:$LOTTERY_CAPTCHA_ID") throw Refused(4004, "请先完成安全验证")
        if (cents >= LOTTERY_PHONE_CENTS && redPaperState(user).phone == null) throw Refused(4005, "请先验证本机号码")
        user.withdraw(cents, f["pay_type"]?.toIntOrNull() ?: 1).also { s.unpaid -= id } + ("today_left_times" to s.left)
    },
)
