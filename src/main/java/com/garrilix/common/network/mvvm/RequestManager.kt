/*
 * Wraps the app's event, reward, user, captcha, drama and VIP calls. Each posts its arguments
 * through ApiClient under the backend's field names and hands the parsed data, or the failure, to
 * the callback.
 */
package com.garrilix.common.network.mvvm

import com.brivalio.v.net.bean.UserInfoBean
import com.garrilix.common.bean.YzgzinfoBean
import com.garrilix.common.model.videoshow.YiDunVerifyModel

/**
 * Holds no state, so a new instance per call works the same as a shared one.
 */
class RequestManager {

    /** Event 1: the app started; event 2: [seconds] of foreground time. */
    fun requestEvent(eventId: Int, seconds: Long, cb: RequestManagerFailKT<Any>) {
        // The values go out as strings, e.g. event 2 with 60 seconds posts event_id=2 and
        // duration=60.
        ApiClient.post("api/event/report", mapOf("event_id" to eventId, "duration" to seconds), Any::class.java, cb)
    }

    /** A reward ad of screen [type] at [position] was watched to its end (what the ad network's server tells ours). */
    fun reportRewardAd(type: Int, position: Int, cb: RequestManagerFailKT<Any>) {
        // Both ints are sent as decimal strings under type and position.
        ApiClient.post("api/ad/reward", mapOf("type" to type, "position" to position), Any::class.java, cb)
    }

    /** The user's account: balance, exp, level, member status. */
    fun requestUserInfo(cb: RequestManagerFailKT<UserInfoBean>) {
        // Sends no fields beyond the device-id header that every ApiClient request carries.
        ApiClient.post("api/user/info", emptyMap(), UserInfoBean::class.java, cb)
    }

    /** The backend checks a captcha's [validate] token for [captchaId] in [scene]. */
    fun verifyCaptcha(validate: String, captchaId: String, scene: String, cb: RequestManagerFailKT<YiDunVerifyModel.Result>) {
        // Returns only the backend's verdict, and result may be null when the answer leaves it
        // out.
        ApiClient.post("api/captcha/verify", mapOf("validate" to validate, "captcha_id" to captchaId, "scene" to scene),
            YiDunVerifyModel.Result::class.java, cb)
    }

    /** Whether unlocking an episode of [dramaId] asks for a captcha, and the most the episode's reward may reach. */
    fun getCaptchaInfo(dramaId: String, cb: RequestManagerFailKT<YzgzinfoBean>) =
        ApiClient.post("api/drama/captcha_info", mapOf("drama_id" to dramaId), YzgzinfoBean::class.java, cb)

    /** How the captcha [id] ended on the page: 1 completed, 0 failed. */
    fun reportYzreport(id: String, result: String, cb: RequestManagerFailKT<Any>) =
        ApiClient.post("api/drama/yzreport", mapOf("id" to id, "result" to result), Any::class.java, cb)

    /** A signed VIP order of [price] yuan for the payment app. */
    fun createVipOrder(price: String, cb: RequestManagerFailKT<String>) =
        ApiClient.post("api/vip/order", mapOf("price" to price), String::class.java, cb)
}
