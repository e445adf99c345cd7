// Replacement for the app's backend: the dialogs' endpoints — the captcha an episode unlock asks for (every second
// unlock) and its report, the Alipay sign-in and the RTA (1-yuan) withdraw it opens (once), VIP orders.
package com.brivalio.backend

import java.util.concurrent.ConcurrentHashMap

private const val MAX_UNLOCK_REWARD_CENTS = 88

/** Unlock requests, captcha ids issued and not yet reported, orders: by uid. */
private val unlockRequests = ConcurrentHashMap<String, Int>()
private val openCaptchas = ConcurrentHashMap<String, MutableSet<String>>()
private val orders = ConcurrentHashMap<String, Int>()
private val usedAuthCodes = ConcurrentHashMap.newKeySet<String>()

val dialogRoutes: Map<String, Route> = mapOf(
    "/api/drama/captcha_info" to { user, f ->
        if (f["drama_id"].isNullOrEmpty()) throw Refused(1301, "no drama")
        val n = unlockRequests.merge(user.uid, 1, Int::plus)!!
        val captcha = if (n % 2 == 0) {
            val id = "yz_${user.uid}_$n"
            openCaptchas.getOrPut(user.uid) { ConcurrentHashMap.newKeySet() } += id
            mapOf("id" to id, "captcha_id" to "cap_${f["drama_id"]}_$n", "captcha_type" to 1)
        } else null
        mapOf("yzgz_info" to captcha, "maximum_reward" to "看完最高可得<red>${yuan(MAX_UNLOCK_REWARD_CENTS)}</red>元红包")
    },
    "/api/drama/yzreport" to { user, f ->
        if (openCaptchas[user.uid]?.remove(f["id"]) != true) throw Refused(1302, "unknown captcha")
        mapOf("id" to f["id"], "result" to f["result"])
    },
    // an auth code that Alipay granted (9000 / 200) signs in once
    "/api/login/alipay_login" to { user, f ->
        val code = f["auth_code"].orEmpty()
        if (f["result_status"] != "9000" || f["result_code"] != "200" || code.isEmpty() || !usedAuthCodes.add(code)) {
            throw Refused(2004, "支付宝授权失败")
        }
        user.config["is_show_zfb_sign_in"] = false
        mapOf("uid" to user.uid)
    },
    "/api/withdraw/target" to { user, _ ->
        if (user.config["rta_is_tx"] == true) throw Refused(3001, "已提现过")
        if (user.config["is_show_zfb_sign_in"] == true) throw Refused(3002, "请先登录支付宝")
        user.config["rta_is_tx"] = true
        mapOf("money" to user.config["rta_money"])
    },
    "/api/vip/order" to { user, f ->
        val price = f["price"]?.toBigDecimalOrNull()
        if (price == null || price.signum() <= 0) throw Refused(3101, "价格错误")
        "app_id=$ALIPAY_APP_ID&out_trade_no=${user.uid}_${orders.merge(user.uid, 1, Int::plus)}&total_amount=$price&subject=VIP"
    },
)
