/*
 * Holds an ad request: activity, type, position and an extra listener. position and listener
 * change only through their setters; AdCallback reads type and position for the reward report and
 * forwards events to the listener.
 */
package unnamed

import android.app.Activity

/** An ad a screen asks for: its [type] (the screen) and [position]; the ad's events reach [listener] as well. */
class AdRequest(val activity: Activity, val type: Int) {
    var position = 0
        private set
    var listener: Any? = null
        private set

    /**
     * The two extras are only logged, not stored.
     */
    fun setPosition(position: Int, extra1: String, extra2: String) {
        this.position = position
        Logger.log("AdRequest", "type=$type position=$position $extra1 $extra2")
    }

    fun setListener(listener: Any?) {
        this.listener = listener
    }

    /**
     * Returns this same object, so calls can be chained.
     */
    fun params(): AdRequest = this
}
