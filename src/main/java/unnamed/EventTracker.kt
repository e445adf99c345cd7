/*
 * A lazily made single instance that sends each event id straight to AppLog with no properties;
 * unlike AnalyticsHelper, it queues nothing.
 */
package unnamed

import android.content.Context
import com.bytedance.applog.AppLog

/** Analytics events, handed to AppLog. */
class EventTracker private constructor() {

    fun track(context: Context, eventId: String) {
        AppLog.onEventV3(eventId)
    }

    companion object {
        private val shared by lazy { EventTracker() }

        @JvmStatic
        fun getInstance(): EventTracker = shared
    }
}
