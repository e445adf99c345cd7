// Part of the backend replacement: the withdraw pages. 红包 pays from the account balance (User.balanceCents),
// 金元宝 from the user's gold ingots; each has DAILY_PAYS withdraws a day. The random withdraw is unlocked by an ad
// once a day and used once; some amounts need videos watched today or the phone verified (one-pass token).
package com.brivalio.backend

import com.netease.nis.quicklogin.QuickLogin
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

const val INGOTS_PER_YUAN = 1000
const val COINS_PER_CENT = 100
const val DAILY_PAYS = 3
const val BIG_CENTS = 500
const val RANDOM_ID = "random"
const val WITHDRAW_CAPTCHA_ID = "withdraw"

/** A withdraw amount: [id], [cents], videos needed today, the phone to be verified. */
class Tier(val id: String, val cents: Int, val needVideo: Int = 0, val phone: Boolean = false)

val GOLD_TIERS =
    listOf(Tier(RANDOM_ID, 30), Tier("g10", 10), Tier("g100", 100, needVideo = 3), Tier("g500", BIG_CENTS, phone = true))
val YB_TIERS = listOf(Tier("1", 10), Tier("2", 50), Tier("3", 100), Tier("4", BIG_CENTS, phone = true))

/** A user's withdraw state; the counts of [day] start again the next day. */
class RedPaperState {
    var ingots = 0
    var captcha = true
    var phone: String? = null
    var day: LocalDate = LocalDate.now()
    val pays = IntArray(3)
    var videos = 0
    var unlocked = false
    var randomUsed = false
}

private val states = ConcurrentHashMap<String, RedPaperState>()
private val phoneOwners = ConcurrentHashMap<String, String>()
private val usedPhoneTokens = ConcurrentHashMap.newKeySet<String>()
private val lastWithdrawDay = ConcurrentHashMap<String, LocalDate>()

fun redPaperState(user: BackendServer.User): RedPaperState = states.getOrPut(user.uid) { RedPaperState() }.apply {
    if (day != LocalDate.now()) {
        day = LocalDate.now()
        pays.fill(0)
        videos = 0
        unlocked = false
        randomUsed = false
    }
}

private fun goldItem(s: RedPaperState, t: Tier): Map<String, Any> {
    val random = t.id == RANDOM_ID
    val expl = when {
        random && s.randomUsed -> "明日登录解锁"
        random -> if (s.unlocked) "随机提现" else "看视频解锁"
        t.needVideo > 0 -> "看${t.needVideo}个视频可提"
        else -> ""
    }
    return mapOf(
        "withdrawId" to t.id, "type" to if (random) RANDOM_ID else "normal", "money" to t.cents / 100.0,
        "showMoney" to (!random || s.unlocked && !s.randomUsed), "explText" to expl, "dayVideo" to s.videos,
        "needVideo" to t.needVideo,
    ) + verifyFields(t)
}

private fun verifyFields(t: Tier) = mapOf(
    "isVerifyPhone" to if (t.phone) 1 else 0, "captchaId" to WITHDRAW_CAPTCHA_ID, "isBig" to (t.cents >= BIG_CENTS),
    "verifyMode" to if (t.cents >= BIG_CENTS) "MODE_CAPTCHA" else "MODE_INTELLIGENT_NO_SENSE",
)

private fun result(user: BackendServer.User, host: String?): Map<String, Any?> {
    val s = redPaperState(user)
    return mapOf(
        "lList" to mapOf(
            "userGoldList" to GOLD_TIERS.map { goldItem(s, it) },
            "userYbList" to YB_TIERS.map { mapOf("id" to it.id.toInt(), "money" to it.cents / 100.0) + verifyFields(it) },
        ),
        "isVerifyCaptcha" to s.captcha,
        "goldToYuan" to yuan(user.balanceCents), "userGoldNum" to user.balanceCents.toLong() * COINS_PER_CENT,
        "glGuiZeUrl" to "http://$host/h5/red_paper_rule.html",
        "userYbNum" to s.ingots.toString(), "ybToYuan" to yuan(s.ingots * 100 / INGOTS_PER_YUAN),
        "ybGuiZeUrl" to "http://$host/h5/gold_ingot_rule.html",
        "payNum1" to DAILY_PAYS - s.pays[1], "payNum2" to DAILY_PAYS - s.pays[2],
        "tiXianTaDayNum" to lastWithdrawDay.values.count { it == LocalDate.now() },
        "sjtxSwitch" to true, "sjtxToday" to s.unlocked,
        "yzsm" to "<b>大额提现需要安全验证</b><br/>为保障资金安全，请完成验证后再提现。",
    )
}

/** Pays [tier] of [type] (1 红包, 2 金元宝) when every rule allows it. */
private fun withdraw(user: BackendServer.User, type: Int, tier: Tier): Any {
    val s = redPaperState(user)
    val random = tier.id == RANDOM_ID
    if (random && (!s.unlocked || s.randomUsed)) throw Refused(3002, "随机提现未解锁")
    if (s.videos < tier.needVideo) throw Refused(3003, "今日观看视频数不足")
    if (tier.phone && s.phone == null) throw Refused(3004, "请先完成手机号验证")
    if (s.pays[type] >= DAILY_PAYS) throw Refused(3005, "今日付款次数超过限制，请明日再来！")
    if (type == 1) {
        if (tier.cents > user.balanceCents) throw Refused(3006, "红包不足")
        user.balanceCents -= tier.cents
    } else {
        val ingots = tier.cents * INGOTS_PER_YUAN / 100
        if (ingots > s.ingots) throw Refused(3006, "元宝不足")
        s.ingots -= ingots
    }
    s.pays[type]++
    if (random) s.randomUsed = true
    lastWithdrawDay[user.uid] = LocalDate.now()
    return mapOf("money" to yuan(tier.cents))
}

val redPaperRoutes: Map<String, Route> = mapOf(
    "/api/redpaper/result" to { user, f -> result(user, f["host"]) },
    "/api/redpaper/unlock" to { user, _ -> redPaperState(user).unlocked = true; mapOf("sjtxToday" to true) },
    "/api/redpaper/video" to { user, _ -> mapOf("dayVideo" to ++redPaperState(user).videos) },
    // a token is good once; a number verifies one user
    "/api/phone/verify" to { user, f ->
        val token = f["token"].orEmpty()
        val number = QuickLogin.check(token, f["access_token"].orEmpty()) ?: throw Refused(3101, "号码验证失败")
        if (!usedPhoneTokens.add(token)) throw Refused(3102, "验证已失效，请重试")
        val owner = phoneOwners.putIfAbsent(number, user.uid)
        if (owner != null && owner != user.uid) throw Refused(3103, "该号码已验证其他账号")
        redPaperState(user).phone = number
        mapOf("phone" to number.take(3) + "****" + number.takeLast(4))
    },
    "/api/redpaper/withdraw" to { user, f ->
        val type = f["type"]?.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: throw Refused(3000, "未知提现类型")
        val tier = (if (type == 1) GOLD_TIERS else YB_TIERS).find { it.id == f["withdraw_id"] }
            ?: throw Refused(3001, "提现档位不存在")
        withdraw(user, type, tier)
    },
)
