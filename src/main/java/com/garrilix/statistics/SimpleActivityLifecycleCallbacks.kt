/*
 * Adapter that gives every Application.ActivityLifecycleCallbacks method a default body, so
 * subclasses override only the events they need. Start, resume, pause and stop are logged with the
 * activity's simple class name, and the other callbacks do nothing.
 */
package com.garrilix.statistics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

abstract class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val tag = "SimpleActivityLifecycleCallbacks"
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        // Subclasses that override this, as Statistics does, must call super to keep this log
        // line.
        Log.d(tag, "onActivityStarted() called with: activity = ${activity.javaClass.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(tag, "onActivityResumed() called with: activity = ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(tag, "onActivityPaused() called with: activity = ${activity.javaClass.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(tag, "onActivityStopped() called with: activity = ${activity.javaClass.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
