// Stand-in for the NetEase YiDun captcha SDK (a commercial service, not served here): a captcha the user passes,
// answering the listener with the token "ok:<captcha id>" that the backend accepts, or the user's close (a test may set it).
package com.netease.nis.captcha

import android.content.Context
import android.os.Handler
import android.os.Looper

interface CaptchaListener {
    fun onReady()
    fun onValidate(result: String, validate: String, msg: String)
    fun onError(code: Int, msg: String)
    fun onClose(closeType: Captcha.CloseType)
}

class CaptchaConfiguration private constructor(val captchaId: String, val mode: ModeType, val listener: CaptchaListener?) {
    enum class ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    class Builder {
        private var captchaId = ""
        private var mode = ModeType.MODE_CAPTCHA
        private var listener: CaptchaListener? = null

        fun captchaId(id: String) = apply { captchaId = id }
        fun mode(mode: ModeType) = apply { this.mode = mode }
        fun listener(listener: CaptchaListener?) = apply { this.listener = listener }
        /**
         * Size, timeout and debug are taken and ignored here; the SDK applies them to its captcha.
         */
        fun size(size: String) = this
        fun timeout(ms: Long) = this
        fun debug(debug: Boolean) = this
        fun build(context: Context) = CaptchaConfiguration(captchaId, mode, listener)
    }
}

class Captcha private constructor() {
    enum class CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE }

    private var config: CaptchaConfiguration? = null

    fun init(config: CaptchaConfiguration) = apply { this.config = config }

    fun validate() {
        val config = config ?: return
        val listener = config.listener ?: return
        // No captcha is shown: the answer comes on the next main-loop turn, where the SDK waits
        // for the user to solve it.
        Handler(Looper.getMainLooper()).post {
            listener.onReady()
            when {
                config.captchaId.isEmpty() -> listener.onError(ERROR_NO_ID, "captchaId is empty")
                userCloses -> listener.onClose(CloseType.USER_CLOSE)
                else -> {
                    listener.onValidate("true", "ok:${config.captchaId}", "")
                    listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE)
                }
            }
        }
    }

    companion object {
        const val ERROR_NO_ID = 501
        private val shared = Captcha()

        /** Whether the user closes the captcha instead of passing it (a test may set it). */
        @JvmStatic
        var userCloses = false

        @JvmStatic
        fun getInstance() = shared
    }
}
