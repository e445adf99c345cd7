/*
 * Runs Alipay auth on a worker thread, converts the answer into an AuthResult and hands it back
 * through MainHandlerHolder.post to appViewModel.authResult.
 */
package unnamed

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import com.garrilix.common.app.appViewModel
import com.garrilix.common.utils.ali.AliAuthResult

/** Runs Alipay's auth page; its answer goes to appViewModel.authResult. */
class AccountHelper private constructor() {

    fun startAlipayAuth(authInfo: String, activity: Activity?) {
        activity ?: return
        // authV2 waits for the user's answer, so it runs on a new thread instead of the caller's.
        Thread {
            val answer = AliAuthResult(AuthTask(activity).authV2(authInfo, true), true)
            val result = AuthResult().apply {
                resultStatus = answer.resultStatus
                result = answer.resultCode
                authCode = answer.authCode
                userId = answer.user_id
                alipayOpenId = answer.alipayOpenId
                // openId and alipayOpenId both take the answer's alipay_open_id.
                openId = answer.alipayOpenId
            }
            // The value is set through MainHandlerHolder.post, not from the worker thread.
            MainHandlerHolder.post { appViewModel.authResult.value = result }
        }.start()
    }

    companion object {
        /**
         * One instance, created on the first getInstance call.
         */
        private val shared by lazy { AccountHelper() }

        @JvmStatic
        fun getInstance(): AccountHelper = shared
    }
}
