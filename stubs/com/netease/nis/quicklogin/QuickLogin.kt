// Stand-in for the phone one-pass SDK (the carrier confirms this phone's number; a sign-in service not served here):
// reads this phone's number (READ_PHONE_STATE) and hands out a token for it, which the backend checks with check().
package com.netease.nis.quicklogin

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import java.security.MessageDigest
import java.util.UUID

class QuickLogin private constructor(private val context: Context) {
    interface Callback {
        fun onSuccess(token: String, accessToken: String)
        fun onError(code: Int, msg: String)
    }

    /** This phone's number masked (138****8000), or null when it can't be had. */
    fun prefetchMobileNumber(): String? = number()?.let { it.take(3) + "****" + it.takeLast(4) }

    /** The carrier's token for this phone's number, answered on the main thread. */
    fun onePass(callback: Callback) {
        val number = number()
        Handler(Looper.getMainLooper()).post {
            if (number == null) {
                callback.onError(NO_NUMBER, "无法获取本机号码，请检查电话权限和SIM卡")
            } else {
                val accessToken = UUID.randomUUID().toString()
                callback.onSuccess("$number.${sign(number, accessToken)}", accessToken)
            }
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun number(): String? {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return null
        return context.getSystemService(TelephonyManager::class.java)?.line1Number?.takeIf { it.isNotEmpty() }
    }

    companion object {
        const val NO_NUMBER = -1

        @JvmStatic
        fun getInstance(context: Context) = QuickLogin(context.applicationContext)

        /** The carrier's server check: the number a token stands for, or null for a forged one. */
        @JvmStatic
        fun check(token: String, accessToken: String): String? {
            val number = token.substringBefore('.')
            return number.takeIf { token == "$it.${sign(it, accessToken)}" && it.isNotEmpty() && accessToken.isNotEmpty() }
        }

        private fun sign(number: String, accessToken: String) = MessageDigest.getInstance("SHA-256")
            .digest("onepass|$number|$accessToken".toByteArray()).take(12).joinToString("") { "%02x".format(it) }
    }
}
