// Part of the backend replacement: the H5 page's sign-in endpoints (WeChat token and user info as the backend hands them
// on, WeChat/Alipay account binding, the Alipay auth string) and the agreement page addresses in the app config.
package com.brivalio.backend

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The app id Alipay knows this app by (auth strings, orders). */
internal const val ALIPAY_APP_ID = "2021004100000000"

/** A WeChat grant: the code an access token was issued for, and to which app and open id. */
private class Grant(val code: String, val appId: String, val openId: String)

private val grants = ConcurrentHashMap<String, Grant>()
private val usedCodes = ConcurrentHashMap.newKeySet<String>()
private val wechatOwners = ConcurrentHashMap<String, String>()
private val alipayOwners = ConcurrentHashMap<String, String>()
private val authRequests = AtomicInteger()

private fun digest(vararg parts: String, length: Int = 32): String = MessageDigest.getInstance("SHA-256")
    .digest(parts.joinToString("|").toByteArray()).joinToString("") { "%02x".format(it) }.take(length)

private fun openId(appId: String, user: BackendServer.User) = "o" + digest("openid", appId, user.uid, length = 27)

/** Binds [account] to [user], refused when it is another user's already. */
private fun bind(owners: MutableMap<String, String>, account: String, user: BackendServer.User, what: String) {
    val owner = owners.putIfAbsent(account, user.uid)
    if (owner != null && owner != user.uid) throw Refused(2003, "该${what}已绑定其他账号")
}

/** The user agreement and privacy policy pages, on the host the app reaches the backend by. */
fun agreementUrls(fields: Map<String, String>): Map<String, Any?> =
    mapOf("protocol_url" to "http://${fields["host"]}/h5/protocol.html", "conceal_url" to "http://${fields["host"]}/h5/privacy.html")

val webRoutes: Map<String, Route> = mapOf(
    // a code is good once; the token and open id come from it and the user
    "/api/wechat/access_token" to { user, f ->
        val code = f["code"].orEmpty()
        if (f["grant_type"] != "authorization_code") throw Refused(40002, "invalid grant_type")
        if (code.isEmpty() || !usedCodes.add(code)) throw Refused(40163, "code been used")
        val grant = Grant(code, f["appid"].orEmpty(), openId(f["appid"].orEmpty(), user))
        val token = digest("token", code, user.uid)
        // Tokens stay valid for the life of the process, whereas WeChat's access tokens expire
        // after two hours.
        grants[token] = grant
        mapOf("accessToken" to token, "openId" to grant.openId)
    },
    "/api/wechat/userinfo" to { user, f ->
        val grant = grants[f["access_token"]] ?: throw Refused(40001, "invalid access_token")
        if (grant.openId != f["openid"]) throw Refused(40003, "invalid openid")
        mapOf(
            "authCode" to grant.code, "appId" to grant.appId,
            "deviceId" to BackendServer.users.entries.first { it.value === user }.key,
            "unionId" to "u" + digest("unionid", user.uid, length = 27), "openId" to grant.openId,
            "nickname" to "微信用户" + grant.openId.takeLast(4), "headImgUrl" to "http://${f["host"]}/avatar/${grant.openId}.png",
        )
    },
    // only an open id granted to this user, with the code it was granted for
    "/api/login/bind_wechat" to { user, f ->
        val openId = f["open_id"].orEmpty()
        if (grants.values.none { it.openId == openId && it.code == f["auth_code"] }) throw Refused(2001, "微信授权无效")
        bind(wechatOwners, openId, user, "微信")
        user.wechatBound = true
        mapOf("uid" to user.uid, "bind_wx" to true)
    },
    "/api/login/alipay_auth" to { user, _ ->
        mapOf("authStr" to "apiname=com.alipay.account.auth&app_id=$ALIPAY_APP_ID&app_name=mc&auth_type=AUTHACCOUNT" +
            "&biz_type=openservice&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=${user.uid}_${authRequests.incrementAndGet()}")
    },
    // an auth code is good once
    "/api/login/bind_alipay" to { user, f ->
        val code = f["auth_code"].orEmpty()
        if (f["user_id"].isNullOrEmpty() || code.isEmpty() || !usedCodes.add(code)) throw Refused(2002, "支付宝授权无效")
        bind(alipayOwners, f["user_id"]!!, user, "支付宝")
        user.alipayBound = true
        mapOf("uid" to user.uid, "bind_zfb" to true)
    },
)
