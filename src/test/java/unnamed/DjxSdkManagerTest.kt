/*
 * Tests the retries of the SDK start that AppConfig.initSdk begins, catching each outcome as an
 * InitResultEvent from the default EventBus into results. online sets or clears the active network
 * of the shadow ConnectivityManager. idle advances the main looper's clock so that retries
 * scheduled on it run.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garrilix.common.app.AppConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DjxSdkManagerTest {
    private val app = ApplicationProvider.getApplicationContext<AppConfig>()
    private val results = mutableListOf<Boolean>()
    private val subscriber = object {
        @Subscribe
        fun onInit(event: InitResultEvent) {
            results += event.isSuccess
        }
    }

    private fun online(connected: Boolean) {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(
            if (connected) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        )
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun startRetriesTwoSecondsApartUntilItSucceeds() {
        EventBus.getDefault().register(subscriber)
        online(false)
        app.initSdk()
        // After 2.1 s offline no result has come: failed tries are retried, not reported.
        idle(2100)
        assertEquals(listOf<Boolean>(), results)
        online(true)
        // Now that the network is up, the retry due 2 s later is expected to succeed, which gives
        // one true.
        idle(2000)
        assertEquals(listOf(true), results)
        assertTrue(DjxSdkManager.initSuccess)
        assertTrue(app.isAgreed())
    }

    @Test
    fun startGivesUpAfterThreeRetries() {
        EventBus.getDefault().register(subscriber)
        online(false)
        app.initSdk()
        // Tries at 0, 2 and 4 s fail without a result; the extra 0.2 s reaches the third retry at
        // 6 s, after which a single false arrives.
        idle(5900)
        assertEquals(listOf<Boolean>(), results)
        idle(200)
        assertEquals(listOf(false), results)
        assertFalse(DjxSdkManager.initSuccess)
    }
}
