// Stand-in for ByteDance AppLog (analytics SDK, not served here): keeps its config and the events it is given.
package com.bytedance.applog

import android.content.Context

object AppLog {
    var config: InitConfig? = null
        private set
    val events = mutableListOf<String>()

    @JvmStatic
    fun init(context: Context, config: InitConfig) {
        this.config = config
    }

    @JvmStatic
    fun onEventV3(event: String) {
        // Events are only kept in this in-memory list and never uploaded, unlike the real AppLog,
        // which reports them to its analytics service.
        synchronized(events) { events += event }
    }
}
