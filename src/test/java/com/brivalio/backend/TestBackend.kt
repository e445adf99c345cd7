/*
 * Points the app's request layer at the local backend replacement through a system property, then
 * runs the Robolectric main looper until that server's answers have been delivered.
 */
package com.brivalio.backend

import android.os.Looper
import com.garrilix.common.network.mvvm.ApiClient
import org.robolectric.Shadows.shadowOf

/** Points the app's request layer at the backend replacement and waits for its answers. */
object TestBackend {
    fun start() {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:${BackendServer.start()}/")
    }

    /** This install's state on the backend. */
    fun user(): BackendServer.User = BackendServer.user(ApiClient.deviceId())

    /** Runs the main looper until no request is in flight and every answer has been delivered. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        // The 5 ms sleep lets network threads start a call or post its answer before the looper
        // runs. The loop stops once the dispatcher reports zero running calls.
        do {
            Thread.sleep(5)
            looper.idle()
        } while (ApiClient.client.dispatcher().runningCallsCount() > 0)
        // A final idle delivers callbacks that the last call posted as it finished.
        looper.idle()
    }
}
