// Replacement for the app's backend (the real one can't be had here): a JDK HttpServer on 127.0.0.1 with in-memory
// state per install (header device-id), serving the endpoints the request layer calls with their rules.
package com.brivalio.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** An endpoint: answers the data for the user and the form fields, or throws [Refused]. */
typealias Route = (BackendServer.User, Map<String, String>) -> Any?

/** A refusal, answered as {"code": code, "msg": message}. */
class Refused(val code: Int, message: String) : Exception(message)

object BackendServer {

    class User(val uid: String) {
        var startReports = 0
        var reportedSeconds = 0L
        var rtaChecks = 0
        var rtaTarget = true
        /** Red-envelope coupons credited. */
        var coupons = 0
        /** The user's shared account: balance in fen, exp and level (see DramaRoutes' grant). */
        var balanceCents = 0
        var exp = 0
        var level = 1
        /** Signed in with WeChat / Alipay bound (WebRoutes' binding). */
        var wechatBound = false
        var alipayBound = false
        /** The app config this user gets (AppConfigBean's fields). */
        val config = mutableMapOf<String, Any?>(
            "storeKpSwitch" to true, "xxlKpSwitch" to true, "is_today_need_splash" to true,
            "zfb_rta_switch" to false, "rta_is_tx" to false, "reporting_interval" to 180,
            "liuliang_group_key" to "channel", "liuliang_group_value" to "default", "dialog_bottom_ad_switch" to true,
            "select_protocol_default" to true, "nuser_red_is_jili" to 0, "rta_money" to "1.00", "is_show_zfb_sign_in" to true,
            "yzsm" to "为保障资金安全，大额提现需先完成身份验证",
        )
    }

    val users = ConcurrentHashMap<String, User>()
    private val nextUid = AtomicInteger(10001)
    /** The newest app version: [LATEST_VERSION] and what it brings. */
    const val LATEST_VERSION = "1.1.0"
    private val gson = Gson()
    private var server: HttpServer? = null

    /** The core endpoints; each area of the app adds its own map (…Routes.kt beside this file). */
    private val routes: Map<String, Route> = mapOf(
        "/api/event/report" to ::reportEvent,
        "/api/app/config" to { user, f -> agreementUrls(f) + user.config + ("userData" to userData(user)) },
        "/api/rta/check" to { user, _ -> user.rtaChecks++; mapOf("is_target" to user.rtaTarget) },
        "/api/app/version" to ::checkVersion,
    ) + webRoutes + redEnvelopeRoutes + dramaRoutes + captchaRoutes + clockInRoutes + redPaperRoutes + dialogRoutes + walletRoutes + lotteryRoutes

    /** Starts once on loopback ([port] 0 picks a free one) and returns the port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        return s.address.port
    }

    private fun handle(exchange: HttpExchange) {
        val fields = parseForm(String(exchange.requestBody.readBytes())) + ("host" to exchange.requestHeaders.getFirst("Host"))
        val user = user(exchange.requestHeaders.getFirst("device-id") ?: "")
        val route = routes[exchange.requestURI.path]
        val answer = try {
            if (route == null) throw Refused(404, "no such endpoint")
            mapOf("code" to 0, "msg" to "ok", "data" to synchronized(user) { route(user, fields) })
        } catch (e: Refused) {
            mapOf("code" to e.code, "msg" to e.message)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    fun user(deviceId: String): User = users.getOrPut(deviceId) { User(nextUid.getAndIncrement().toString()) }

    private fun parseForm(body: String): Map<String, String> =
        body.split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /** Event 1 records a start; event 2 adds foreground seconds, only after a start and only when positive. */
    private fun reportEvent(user: User, fields: Map<String, String>): Any {
        when (fields["event_id"]) {
            "1" -> user.startReports++
            "2" -> {
                val seconds = fields["duration"]?.toLongOrNull() ?: 0
                if (seconds <= 0) throw Refused(1002, "bad duration")
                if (user.startReports == 0) throw Refused(1003, "duration reported before start")
                user.reportedSeconds += seconds
            }
            else -> throw Refused(1001, "unknown event")
        }
        return mapOf("starts" to user.startReports, "seconds" to user.reportedSeconds)
    }

    /** Compares the app's version with [LATEST_VERSION] part by part. */
    private fun checkVersion(user: User, fields: Map<String, String>): Any {
        val current = (fields["version"] ?: "").split('.').map { it.toIntOrNull() ?: 0 }
        val latest = LATEST_VERSION.split('.').map { it.toInt() }
        val newer = (0 until maxOf(current.size, latest.size))
            .map { (latest.getOrElse(it) { 0 }).compareTo(current.getOrElse(it) { 0 }) }
            .firstOrNull { it != 0 } == 1
        return mapOf(
            "has_update" to newer, "version_name" to LATEST_VERSION,
            "content" to "修复已知问题，提升播放体验", "download_url" to "http://${fields["host"]}/download/app-$LATEST_VERSION.apk",
        )
    }
}
