/*
 * Forwards every broadcast it gets to a single listener without reading the intent, so every
 * broadcast this receiver is registered for counts as a change.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells its listener of each connectivity broadcast it receives. */
class NetworkChangeReceiver : BroadcastReceiver() {
    fun interface OnNetworkChangeListener {
        fun onChanged()
    }

    /**
     * Only one listener is kept. Setting another replaces it, and while none is set, broadcasts
     * are ignored.
     */
    private var listener: OnNetworkChangeListener? = null

    fun setOnNetworkChangeListener(l: OnNetworkChangeListener) {
        listener = l
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener?.onChanged()
    }
}
