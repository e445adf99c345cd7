/*
 * Detaches the shared splash ad cache's callback when a given activity is destroyed, using a
 * one-shot lifecycle observer for each registered activity.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import com.garrilix.statistics.SimpleActivityLifecycleCallbacks
import unnamed.SplashAdCache

object AdListenerRegistry {
    /** Ties the splash ad listener to [activity]: it is dropped when the activity is destroyed. */
    @JvmStatic
    fun register(activity: Activity) {
        activity.application.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks() {
            override fun onActivityDestroyed(destroyed: Activity) {
                // Identity check: other activities' destruction is ignored. After its single use,
                // the observer unregisters itself.
                if (destroyed !== activity) return
                SplashAdCache.instance.removeCallback()
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        })
    }
}
