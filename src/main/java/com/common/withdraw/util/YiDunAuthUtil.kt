/*
 * A process-wide singleton over YiDun QuickLogin for the withdraw flows. verifyAuth only
 * prefetches and logs the number, then goes on at once without waiting on it. The token itself
 * comes later from fetchVerifyParams. Its callback always runs with two strings, so callers check
 * for empty ones rather than handle an error.
 */
package com.common.withdraw.util

import android.app.Activity
import com.garrilix.common.app.AppConfig
import com.netease.nis.quicklogin.QuickLogin
import unnamed.Logger

/** The YiDun phone one-pass the withdraw flows run: the carrier confirms this phone's number with a token. */
class YiDunAuthUtil private constructor() {

    interface VerifyCallback {
        fun onVerified()
    }

    /** Readies the one-pass for [activity] (this phone's number prefetched), then goes on with [callback]. */
    fun verifyAuth(activity: Activity, callback: VerifyCallback) {
        Logger.log(TAG, "one-pass number: ${QuickLogin.getInstance(activity).prefetchMobileNumber()}")
        callback.onVerified()
    }

    /** The one-pass answer for this phone: its token and access token, both empty when it can't be had. */
    fun fetchVerifyParams(callback: (token: String, accessToken: String) -> Unit) =
        QuickLogin.getInstance(AppConfig.appContext).onePass(object : QuickLogin.Callback {
            override fun onSuccess(token: String, accessToken: String) = callback(token, accessToken)

            override fun onError(code: Int, msg: String) {
                Logger.e(TAG, "one-pass: $code $msg")
                callback("", "")
            }
        })

    companion object {
        private const val TAG = "YiDunAuthUtil"
        // Built on the first getInstance call, with Kotlin's default synchronized lazy.
        private val shared by lazy { YiDunAuthUtil() }

        @JvmStatic
        fun getInstance(): YiDunAuthUtil = shared
    }
}
