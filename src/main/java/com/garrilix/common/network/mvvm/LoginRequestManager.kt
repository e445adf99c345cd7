/*
 * Wraps the account-binding calls: each method posts its arguments under the backend's field names
 * through ApiClient and passes the callback on.
 */
package com.garrilix.common.network.mvvm

import com.garrilix.common.model.videoshow.ALiAuthModel

class LoginRequestManager {

    /**
     * All seven values are sent as given, and none may be null, since the parameters are non-null.
     */
    fun bindWechatUser(
        auth_code: String, app_id: String, device_id: String, union_id: String, open_id: String,
        nickname: String, headimgurl: String, cb: RequestManagerFailKT<Any>
    ) = ApiClient.post("api/login/bind_wechat", mapOf(
        "auth_code" to auth_code, "app_id" to app_id, "device_id" to device_id, "union_id" to union_id,
        "open_id" to open_id, "nickname" to nickname, "headimgurl" to headimgurl
    ), Any::class.java, cb)

    fun bindAliPayUser(user_id: String, alipay_open_id: String, auth_code: String, cb: RequestManagerFailKT<Any>) =
        ApiClient.post("api/login/bind_alipay", mapOf("user_id" to user_id, "alipay_open_id" to alipay_open_id, "auth_code" to auth_code), Any::class.java, cb)

    /**
     * Posts no fields, and the answer is parsed into ALiAuthModel.Result.
     */
    fun getAliPayAuth(cb: RequestManagerFailKT<ALiAuthModel.Result>) =
        ApiClient.post("api/login/alipay_auth", emptyMap(), ALiAuthModel.Result::class.java, cb)
}
