/*
 * Prepares what the dialogs need before a test builds them: the backend replacement, per-test
 * config values, the ad switch config loaded through a do-nothing SplashView, and the ad SDK. idle
 * advances the main looper's clock. awaitUntil polls a condition and settles requests between
 * tries.
 */
package com.brivalio.v.show.ui.dialog

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.brivalio.backend.TestBackend
import com.garrilix.ad.msdk.AdSdkLauncher
import com.garrilix.common.app.AppConfig
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AdSwitchConfig
import unnamed.SplashView
import java.time.Duration

/** An activity as the app reaches the dialogs: config loaded from the backend replacement, ad SDK started. */
object DialogTestSupport {
    fun activity(config: Map<String, Any?> = emptyMap()): AppCompatActivity {
        TestBackend.start()
        // The given entries are merged into the user's config before AdSwitchConfig loads, so the
        // load request sees them.
        TestBackend.user().config.putAll(config)
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        TestBackend.settle()
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun awaitUntil(condition: () -> Boolean) {
        // There are up to 400 tries, and each settle sleeps at least 5 ms, so a condition that is
        // never met fails after no less than about two seconds.
        repeat(400) {
            if (condition()) return
            TestBackend.settle()
        }
        fail("condition not reached")
    }
}
