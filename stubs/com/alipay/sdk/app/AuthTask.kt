// Stand-in for the Alipay SDK's AuthTask (sign-in service, not served here): plays the Alipay app answering an auth
// request, computed from the auth string (apiname, app_id, target_id) and the signed-in Alipay user of this device.
package com.alipay.sdk.app

import android.app.Activity
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID

class AuthTask(private val activity: Activity) {

    /**
     * The Alipay SDK passes the request to the Alipay app and waits for the user; this answers at
     * once from the auth string and ignores showLoading and the activity.
     */
    fun authV2(authInfo: String, showLoading: Boolean): Map<String, String> {
        val params = authInfo.split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val appId = params["app_id"].orEmpty()
        val targetId = params["target_id"].orEmpty()
        if (params["apiname"] != "com.alipay.account.auth" || appId.isEmpty() || targetId.isEmpty()) {
            return mapOf("resultStatus" to "4000", "memo" to "授权参数错误", "result" to "")
        }
        if (userCancels) return mapOf("resultStatus" to "6001", "memo" to "用户中途取消", "result" to "")
        val result = listOf(
            "success" to "true", "result_code" to "200", "app_id" to appId,
            "auth_code" to digest("auth", targetId), "scope" to "kuaijie",
            "alipay_open_id" to digest("open", appId, account), "user_id" to account, "target_id" to targetId,
        ).joinToString("&") { "${it.first}=\"${it.second}\"" }
        return mapOf("resultStatus" to "9000", "memo" to "处理成功", "result" to result)
    }

    companion object {
        /** The Alipay user signed in on this device. */
        private val account = "2088" + (UUID.randomUUID().leastSignificantBits ushr 12).toString().padStart(12, '0').take(12)

        /** Whether the Alipay user cancels the auth page (a test may set it). */
        @JvmStatic
        var userCancels = false

        private fun digest(vararg parts: String): String = MessageDigest.getInstance("SHA-256")
            .digest(parts.joinToString("|").toByteArray()).take(16).joinToString("") { "%02x".format(it) }
    }
}
