// Replacement for the app's backend (see BackendServer): the drama tab's endpoints (account, golden egg) and the
// account rule the others share: exp raises the level every LEVEL_EXP.
package com.brivalio.backend

import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

const val LEVEL_EXP = 100
const val EGG_DAILY_LIMIT = 10
const val EGG_CENTS = 5
const val EGG_EXP = 20

/** Adds [cents] to the balance and [exp]; answers the levels gained. */
fun BackendServer.User.grant(cents: Int, exp: Int): Int {
    balanceCents += cents
    this.exp += exp
    val before = level
    level = 1 + this.exp / LEVEL_EXP
    return level - before
}

fun yuan(cents: Int): String = String.format(Locale.ROOT, "%.2f", cents / 100.0)

/** Golden eggs shown and not yet claimed, and the claims of each day, by uid. */
private val openEggs = ConcurrentHashMap.newKeySet<String>()
private val eggClaims = ConcurrentHashMap<String, Pair<LocalDate, Int>>()

private fun claimsToday(uid: String) = eggClaims[uid]?.takeIf { it.first == LocalDate.now() }?.second ?: 0

val dramaRoutes: Map<String, Route> = mapOf(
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
