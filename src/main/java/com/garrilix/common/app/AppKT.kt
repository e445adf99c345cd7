/*
 * Keeps one app-wide event holder, built on the first getInstance call, through which WeChat
 * sign-in answers reach whichever page observes them.
 */
package com.garrilix.common.app

import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/** App-wide events from outside the app's pages. */
class AppKT {
    /** WeChat sign-in answers: "state" (String), "code" (String, empty unless granted), "errorCode" (Int). */
    val wechatAuthLiveData = EventLiveData<Map<String, Any>>()

    companion object {
        // Kotlin's lazy is synchronized by default, so only one instance is ever built.
        private val shared by lazy { AppKT() }

        @JvmStatic
        fun getInstance(): AppKT = shared
    }
}
