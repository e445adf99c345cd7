/*
 * Wraps the callback-based ApiClient.post in suspend functions. Success resumes with the data; a
 * failure callback resumes with an AppException carrying the code and message. One shared
 * ApiService is handed out by networkApi().
 */
package com.garrilix.mvvm.net

import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import kotlinx.coroutines.suspendCancellableCoroutine
import me.hgj.jetpackmvvm.network.AppException
import kotlin.coroutines.resumeWithException

class WechatToken(val accessToken: String, val openId: String)

class WechatUserInfo(
    val authCode: String, val appId: String, val deviceId: String, val unionId: String,
    val openId: String, val nickname: String, val headImgUrl: String
)

/** The backend's suspend calls; a refusal is thrown as an [AppException]. */
class ApiService {
    suspend fun getWechatAccessToken(appid: String, secret: String, code: String, grant_type: String): WechatToken =
        post("api/wechat/access_token", mapOf("appid" to appid, "secret" to secret, "code" to code, "grant_type" to grant_type))

    suspend fun getWechatUserInfo(access_token: String, openid: String): WechatUserInfo =
        post("api/wechat/userinfo", mapOf("access_token" to access_token, "openid" to openid))

    /**
     * Reified T passes the concrete response class to ApiClient. Success data of null resumes with
     * a NullPointerException from the non-null assertion instead of a value.
     */
    private suspend inline fun <reified T> post(path: String, fields: Map<String, Any?>): T =
        suspendCancellableCoroutine { cont ->
            ApiClient.post(path, fields, T::class.java, RequestManagerFailKT<T>(
                { cont.resumeWith(runCatching { it!! }) },
                { cont.resumeWithException(AppException(it.code, it.msg)) }
            ))
        }
}

/**
 * Created once when the file's top-level state is first used; every networkApi() call returns it.
 */
private val apiService = ApiService()

fun networkApi(): ApiService = apiService
