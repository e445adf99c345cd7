/*
 * Sends form posts to the backend through Retrofit and OkHttp and turns each answer into a success
 * with the parsed data, or a failure with a code and message. Every request carries a device-id
 * header from deviceId, which creates and stores an id on first use. The client and the API are
 * each built on first use.
 */
package com.garrilix.common.network.mvvm

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garrilix.common.app.AppConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url
import java.lang.reflect.Type
import java.util.UUID

/**
 * The backend's client: form posts answered by {"code":0,"msg":…,"data":…}; callbacks run on the main thread.
 * The base URL is the setting (system property) [BASE_URL_PROPERTY], by default this machine.
 */
object ApiClient {
    const val BASE_URL_PROPERTY = "api.base.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    private interface Api {
        @FormUrlEncoded
        @POST
        fun post(@Url path: String, @FieldMap fields: Map<String, String>): Call<ResponseBody>
    }

    /**
     * Retrofit's callback executor posts every response callback through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("device-id", deviceId()).build())
            }
            .build()
    }

    /**
     * Built once, so the base URL property is read only at the first post, and Retrofit requires
     * that URL to end with a slash.
     */
    private val api: Api by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL)
            .client(client)
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(Api::class.java)
    }

    /** Identifies this install to the backend. */
    fun deviceId(): String {
        val prefs = AppConfig.appContext.getSharedPreferences("api", Context.MODE_PRIVATE)
        // Returns the stored id, or makes a random UUID and stores it for later calls.
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    fun <T> post(path: String, fields: Map<String, Any?>, type: Type, callback: RequestCallbacks.ResultCallback<T>) {
        // Null values are dropped and the rest are sent as strings, e.g. event_id 1 with a null
        // duration becomes just event_id=1.
        val form = fields.filterValues { it != null }.mapValues { it.value.toString() }
        api.post(path, form).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()?.string()
                // An HTTP error or an empty body fails with the HTTP status and message.
                if (!response.isSuccessful || body == null) {
                    callback.onFailure(RequestFailInfo(response.code(), response.message()))
                    return
                }
                val json = JsonParser.parseString(body).asJsonObject
                val code = json.get("code").asInt
                if (code == 0) {
                    // A missing or null data field gives null, so onSuccess may get null even for
                    // code 0.
                    callback.onSuccess(gson.fromJson<T>(json.get("data"), type))
                } else {
                    callback.onFailure(RequestFailInfo(code, json.get("msg")?.asString ?: ""))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Transport failures use code -1 with the exception's message.
                callback.onFailure(RequestFailInfo(-1, t.message ?: t.toString()))
            }
        })
    }
}
