package com.garrilix.common.network.mvvm

import com.brivalio.v.net.bean.UserInfoBean

class RequestManager {

    /** Event 1: the app started; event 2: [seconds] of foreground time. */
    fun requestEvent(eventId: Int, seconds: Long, cb: RequestManagerFailKT<Any>) {
        ApiClient.post("api/event/report", mapOf("event_id" to eventId, "duration" to seconds), Any::class.java, cb)
    }

    /** The user's account: balance, exp, level, member status. */
    fun requestUserInfo(cb: RequestManagerFailKT<UserInfoBean>) {
        ApiClient.post("api/user/info", emptyMap(), UserInfoBean::class.java, cb)
    }
}
