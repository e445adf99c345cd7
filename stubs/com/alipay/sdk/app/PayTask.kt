// Stand-in for the Alipay SDK's PayTask (payment service, not served here): plays the Alipay app shown an order. Its
// user does not pay (6001) unless a test says so; an order without app_id, out_trade_no or total_amount is refused (4000).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /**
     * This answers at once and ignores showLoading; the Alipay SDK's payV2 opens Alipay and waits
     * for the user.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val params = orderInfo.split('&').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        if (listOf("app_id", "out_trade_no", "total_amount").any { params[it].isNullOrEmpty() }) {
            return mapOf("resultStatus" to "4000", "memo" to "订单参数错误", "result" to "")
        }
        if (!userPays) return mapOf("resultStatus" to "6001", "memo" to "用户中途取消", "result" to "")
        return mapOf("resultStatus" to "9000", "memo" to "处理成功",
            "result" to "out_trade_no=${params["out_trade_no"]}&total_amount=${params["total_amount"]}")
    }

    companion object {
        /** Whether the Alipay user pays the order (only a test sets it). */
        @JvmStatic
        var userPays = false
    }
}
