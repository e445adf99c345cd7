/*
 * Builds a WeChat SendAuth request for the user-info scope with a caller-chosen state and sends it
 * through an API object made for the app id; one lazily made instance serves every caller.
 */
package unnamed

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Starts the WeChat sign-in; WeChat answers through WXEntryActivity (AppKT.wechatAuthLiveData). */
class AlipayAuthHelper private constructor() {

    fun login(context: Context?, state: String = DEFAULT_STATE) {
        // A null context sends nothing, so no answer will ever arrive.
        context ?: return
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // WeChat returns the state with its answer, which tells the receiver which flow started
        // it.
        req.state = state
        WXAPIFactory.createWXAPI(context, WX_APP_ID).sendReq(req)
    }

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        const val DEFAULT_STATE = "wechat_sdk_login"
        private val shared by lazy { AlipayAuthHelper() }

        @JvmStatic
        fun getInstance(): AlipayAuthHelper = shared
    }
}
