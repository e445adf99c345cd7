package com.garrilix.common.network.mvvm

import com.brivalio.v.net.bean.UserInfoBean
import com.garrilix.common.model.videoshow.YiDunVerifyModel

class RequestManager {

    /** Event 1: the app started; event 2: [seconds] of foreground time. */
    fun requestEvent(eventId: Int, seconds: Long, cb: RequestManagerFailKT<Any>) {
        ApiClient.post("api/event/report", mapOf("event_id" to eventId, "duration" to seconds), Any::class.java, cb)
    }

    /** A reward ad of screen [type] at [position] was watched to its end (what the ad network's server tells ours). */
    fun reportRewardAd(type: Int, position: Int, cb: RequestManagerFailKT<Any>) {
        ApiClient.post("api/ad/reward", mapOf("type" to type, "position" to position), Any::class.java, cb)
    }

    /** The user's account: balance, exp, level, member status. */
    fun requestUserInfo(cb: RequestManagerFailKT<UserInfoBean>) {
        ApiClient.post("api/user/info", emptyMap(), UserInfoBean::class.java, cb)
    }

    /** The backend checks a captcha's [validate] token for [captchaId] in [scene]. */
    fun verifyCaptcha(validate: String, captchaId: String, scene: String, cb: RequestManagerFailKT<YiDunVerifyModel.Result>) {
        ApiClient.post("api/captcha/verify", mapOf("validate" to validate, "captcha_id" to captchaId, "scene" to scene),
            YiDunVerifyModel.Result::class.java, cb)
    }
}
