// Stand-in for JetpackMvvm's network-state manager (me.hgj.jetpackmvvm, not served here): the application's
// connectivity changes, as NetState values to observe.
package me.hgj.jetpackmvvm.network.manager

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

@Suppress("DEPRECATION")
class NetworkStateManager private constructor() : BroadcastReceiver() {
    val mNetworkStateCallback = EventLiveData<NetState>()

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mNetworkStateCallback.value = NetState(manager.activeNetworkInfo?.isConnected == true)
    }

    companion object {
        /** Hears the application's connectivity broadcasts from its first use. */
        val instance: NetworkStateManager by lazy {
            NetworkStateManager().also {
                val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
                app.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
    }
}
