/*
 * A presenter-owned coroutine scope on the main thread runs the sign-in. Two WeChat API calls turn
 * the code into user info, and then the backend binding reports its result to the callback. A
 * failure at any step ends in onWechatLoginFail. release cancels the scope and should be called
 * when the page goes away.
 */
package unnamed

import android.app.Activity
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.network.mvvm.LoginRequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.mvvm.net.networkApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** WeChat sign-in for a native page: asks WeChat for a code, then binds the account it grants to the user. */
class WxBindPresenter(private val activity: Activity, private val callback: WechatLoginCallback) {
    private val scope = MainScope()

    /** Opens WeChat; its answer comes back as a WxBindEvent carrying [state]. */
    fun wxLogin(state: String) = AlipayAuthHelper.getInstance().login(activity, state)

    /** Code → access token → user info → binding on the backend; [type] 1 is a sign-in. */
    fun bindWechat(code: String?, type: String) {
        scope.launch {
            val info = runCatching {
                // A null code is sent as an empty string instead of stopping here.
                val token = networkApi().getWechatAccessToken(AlipayAuthHelper.WX_APP_ID, WX_SECRET, code.orEmpty(), "authorization_code")
                networkApi().getWechatUserInfo(token.accessToken, token.openId)
            }.getOrElse { return@launch callback.onWechatLoginFail(it.message) }
            // On success the callback gets the open id, nickname and avatar from WeChat's user
            // info, not from the backend's reply.
            LoginRequestManager().bindWechatUser(info.authCode, info.appId, info.deviceId, info.unionId, info.openId,
                info.nickname, info.headImgUrl, RequestManagerFailKT(
                    { callback.onWechatLoginSuccess(WechatBean(info.openId, info.nickname, info.headImgUrl)) },
                    { callback.onWechatLoginFail(it.msg) }
                ))
        }
    }

    /**
     * Cancels a token or user-info step still running, so its callbacks do not reach a page that
     * is gone.
     */
    fun release() = scope.cancel()

    private companion object {
        const val WX_SECRET = "YOUR_WECHAT_APP_SECRET"
    }
}
