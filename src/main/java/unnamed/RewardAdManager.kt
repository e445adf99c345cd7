/*
 * Wraps the one-pass SDK. show prefetches the number and only logs what the call returns, then
 * starts the pass right away when asked. prepare runs the pass: on success it posts the token pair
 * to the shared view model, and on error it shows the SDK's message as a toast. One lazily made
 * instance serves every caller.
 */
package unnamed

import android.app.Activity
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.YIDunAuthBean
import com.netease.nis.quicklogin.QuickLogin

/** The phone one-pass step (the carrier confirms this phone's number): its token goes on to appViewModel.yiDunAuth. */
class RewardAdManager private constructor() {

    /** Readies the step (this phone's number); runs it too when [showAfterLoad]. */
    fun show(activity: Activity, showAfterLoad: Boolean) {
        // The prefetch result is only logged, and prepare does not wait for it.
        Logger.log(TAG, "number: ${QuickLogin.getInstance(activity).prefetchMobileNumber()}")
        if (showAfterLoad) prepare(activity)
    }

    /** Runs the step: the carrier's token for this phone goes to appViewModel.yiDunAuth. */
    fun prepare(activity: Activity) = QuickLogin.getInstance(activity).onePass(object : QuickLogin.Callback {
        override fun onSuccess(token: String, accessToken: String) {
            // Both tokens travel together in one bean, so observers get them as a pair.
            appViewModel.yiDunAuth.value = YIDunAuthBean(token, accessToken)
        }

        // Errors reach the user only as a toast, and an empty message shows nothing at all, per
        // ToastMessenger.
        override fun onError(code: Int, msg: String) = ToastMessenger.show(msg)
    })

    companion object {
        private const val TAG = "RewardAdManager"
        private val shared by lazy { RewardAdManager() }

        @JvmStatic
        fun get(): RewardAdManager = shared
    }
}
