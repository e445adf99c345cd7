// Replacement for the app's backend, red-envelope group endpoints: each install's group (its messages, members'
// random messages, envelopes credited once, ad rows, the user's sent messages kept in the group).
package com.brivalio.backend

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** One install's group; [messages] oldest first. */
class RedEnvelopeGroup(val uid: String) {
    val random = Random(uid.hashCode())
    val city = CITIES[Math.floorMod(uid.hashCode(), CITIES.size)]
    val peopleNum = 300 + Math.floorMod(uid.hashCode(), 200)
    val messages = ArrayList<MutableMap<String, Any?>>()
    /** Envelope id → its coupons. */
    val envelopes = HashMap<String, Int>()
    val opened = HashSet<String>()
    var adsShown = 0

    fun memberMessage(): MutableMap<String, Any?> {
        val n = random.nextInt(NAMES.size)
        return mutableMapOf("type" to 2, "name" to NAMES[n], "touxiang" to "avatar/$n.png", "msg" to TEXTS[random.nextInt(TEXTS.size)])
    }

    fun envelope(): MutableMap<String, Any?> {
        val id = "$uid-${envelopes.size + 1}"
        envelopes[id] = 50 + random.nextInt(151)
        return memberMessage().apply { putAll(mapOf("type" to 1, "msg" to "恭喜发财，大吉大利", "hongbao_id" to id, "hb_status" to 1)) }
    }

    /** A newer message: an envelope one time in four unless [plainOnly]. */
    fun next(plainOnly: Boolean) = (if (!plainOnly && random.nextInt(4) == 0) envelope() else memberMessage()).also { messages += it }
}

private val CITIES = listOf("杭州", "成都", "武汉", "西安", "长沙", "南京")
private val NAMES = listOf("小雨", "阿杰", "王姐", "老李", "晴天", "大鹏", "小美", "阿强")
private val TEXTS = listOf("大家好呀", "刚抢到一个红包", "手气不错", "谢谢老板", "今天运气真好", "有人一起看剧吗", "红包来了快抢")
private val ADS = listOf("新剧上线，看剧领红包", "签到七天，最高领88元", "邀请好友，一起领现金")
/** Seconds between the group's random messages. */
const val AD_MSG_RATE = 8

private val groups = ConcurrentHashMap<String, RedEnvelopeGroup>()

/** The group of [user], started with eight messages, one of them an envelope. */
fun redEnvelopeGroup(user: BackendServer.User): RedEnvelopeGroup = groups.getOrPut(user.uid) {
    RedEnvelopeGroup(user.uid).apply {
        repeat(7) { messages += memberMessage() }
        messages.add(4, envelope())
    }
}

/** 100 the whole group, 101 five earlier messages (put in front), 102 five newer ones. */
private fun groupList(user: BackendServer.User, fields: Map<String, String>): Any {
    val group = redEnvelopeGroup(user)
    val list = when (fields["type"]) {
        "100" -> group.messages.toList()
        "101" -> List(5) { group.memberMessage() }.also { group.messages.addAll(0, it) }
        "102" -> List(5) { group.next(false) }
        else -> throw Refused(3000, "unknown list type")
    }
    return mapOf("city" to group.city, "people_num" to group.peopleNum, "pic" to "http://${fields["host"]}/group/${group.uid}.png",
        "ad_msg_rate" to AD_MSG_RATE, "list" to list.ifEmpty { null })  // an empty group answers no list
}

private fun openEnvelope(user: BackendServer.User, fields: Map<String, String>): Any {
    val group = redEnvelopeGroup(user)
    val id = fields["hongbao_id"] ?: ""
    val coupons = group.envelopes[id] ?: throw Refused(3002, "红包不存在")
    if (!group.opened.add(id)) throw Refused(3003, "红包已领取")
    group.messages.find { it["hongbao_id"] == id }?.set("hb_status", 2)
    user.coupons += coupons
    return mapOf("hongbao_id" to id, "coupons" to coupons, "total" to user.coupons)
}

val redEnvelopeRoutes: Map<String, Route> = mapOf(
    "/api/hongbao/list" to ::groupList,
    "/api/hongbao/random" to { user, fields -> redEnvelopeGroup(user).next(plainOnly = fields["type"] == "2") },
    "/api/hongbao/ad" to { user, _ ->
        val group = redEnvelopeGroup(user)
        mapOf("type" to 4, "name" to "推广", "msg" to ADS[group.adsShown++ % ADS.size])
    },
    "/api/hongbao/send" to { user, fields ->
        val msg = fields["msg"]?.trim().orEmpty()
        if (msg.isEmpty()) throw Refused(3001, "消息不能为空")
        mutableMapOf<String, Any?>("type" to 3, "name" to "我", "msg" to msg).also { redEnvelopeGroup(user).messages += it }
    },
    "/api/hongbao/open" to ::openEnvelope,
)
