// Replacement for the app's backend (see BackendServer): the drama tab's endpoints (account, categories, rewards for
// use time, a restart, an ad watched, the golden egg) and the account rule the others share: exp raises the level
// every LEVEL_EXP.
package com.brivalio.backend

import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

const val LEVEL_EXP = 100
const val EGG_DAILY_LIMIT = 10
const val EGG_CENTS = 5
const val EGG_EXP = 20
const val SECONDS_PER_EXP = 6
const val RESTART_EXP = 20
const val FIRST_START_EXP = 50
const val RESTART_GAP_MS = 5 * 60 * 1000L
const val DRAMA_EXP = 10
/** What each level lets the user withdraw. */
const val LEVEL_WITHDRAW_CENTS = 50
const val NEW_USER_RED_CENTS = 30
val DRAMA_CATEGORIES = listOf("都市", "古装", "甜宠", "逆袭")

/** Adds [cents] to the balance and [exp]; answers the levels gained. */
fun BackendServer.User.grant(cents: Int, exp: Int): Int {
    balanceCents += cents
    this.exp += exp
    val before = level
    level = 1 + this.exp / LEVEL_EXP
    return level - before
}

fun yuan(cents: Int): String = String.format(Locale.ROOT, "%.2f", cents / 100.0)

/** The user's data in the app config: new until the app has reported its first start twice. */
fun userData(user: BackendServer.User): Map<String, Any> =
    mapOf("uid" to user.uid, "isNew" to if (user.startReports <= 1) 1 else 0, "new_user_red" to mapOf("money" to NEW_USER_RED_CENTS / 100.0),
        "bind_wx" to user.wechatBound)

/** The level after a reward that gained [gained] levels. */
private fun levelAnswer(user: BackendServer.User, gained: Int) = mapOf(
    "level" to user.level.toString(), "level_upgrade" to gained,
    "next_level" to (user.level + 1).toString(), "next_level_tx" to yuan((user.level + 1) * LEVEL_WITHDRAW_CENTS),
)

private val lastRestartReward = ConcurrentHashMap<String, Long>()

/** Golden eggs shown and not yet claimed, and the claims of each day, by uid. */
private val openEggs = ConcurrentHashMap.newKeySet<String>()
private val eggClaims = ConcurrentHashMap<String, Pair<LocalDate, Int>>()

private fun claimsToday(uid: String) = eggClaims[uid]?.takeIf { it.first == LocalDate.now() }?.second ?: 0

val dramaRoutes: Map<String, Route> = mapOf(
    "/api/drama/categories" to { _, _ -> mapOf("fenlei_list" to DRAMA_CATEGORIES.map { mapOf("name" to it) }) },
    "/api/user/active_time" to { user, fields ->
        val seconds = fields["seconds"]?.toLongOrNull() ?: 0
        if (seconds <= 0) throw Refused(1002, "bad duration")
        val exp = (seconds / SECONDS_PER_EXP).toInt()
        levelAnswer(user, user.grant(0, exp)) + ("exp" to exp)
    },
    "/api/user/restart_reward" to { user, fields ->
        if (fields["reward_type"] != "2") throw Refused(1001, "unknown reward")
        val now = System.currentTimeMillis()
        if (now - (lastRestartReward[user.uid] ?: 0) < RESTART_GAP_MS) throw Refused(2002, "restart reward given lately")
        lastRestartReward[user.uid] = now
        val exp = if (fields["is_first"] == "1") FIRST_START_EXP else RESTART_EXP
        levelAnswer(user, user.grant(0, exp)) + ("exp" to exp)
    },
    "/api/drama/reward" to { user, fields ->
        val ecpm = fields["ecpm"]?.toDoubleOrNull() ?: 0.0
        if (ecpm <= 0) throw Refused(1002, "bad ecpm")
        // a tenth of the ad's price per thousand shows (fen), at least one fen
        val cents = maxOf(1, (ecpm / 100).toInt())
        levelAnswer(user, user.grant(cents, DRAMA_EXP)) + mapOf("money" to yuan(cents), "exp" to DRAMA_EXP.toString())
    },
    "/api/user/info" to { user, _ ->
        mapOf("money" to yuan(user.balanceCents), "exp" to user.exp, "level" to user.level, "next_level_exp" to user.level * LEVEL_EXP)
    },
    "/api/golden_egg/show" to { user, _ ->
        val show = claimsToday(user.uid) < EGG_DAILY_LIMIT
        if (show) openEggs += user.uid
        mapOf("is_show" to if (show) 1 else 0)
    },
    "/api/golden_egg/reward" to { user, _ ->
        if (!openEggs.remove(user.uid)) throw Refused(2001, "no golden egg to claim")
        eggClaims[user.uid] = LocalDate.now() to claimsToday(user.uid) + 1
        user.grant(EGG_CENTS, EGG_EXP)
        mapOf("status" to 1, "money" to yuan(EGG_CENTS), "exp" to EGG_EXP.toString())
    },
)
