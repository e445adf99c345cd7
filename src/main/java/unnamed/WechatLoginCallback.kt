/*
 * Success carries the bound account's open id, nickname and avatar; failure carries only a
 * message, which may be null.
 */
package unnamed

import com.garrilix.common.bean.tx.WechatBean

/** The answer of a WeChat sign-in that WxBindPresenter ran. */
interface WechatLoginCallback {
    fun onWechatLoginSuccess(bean: WechatBean?)
    fun onWechatLoginFail(message: String?)
}
