/*
 * Checks the per-day ad counter behind interstitial ads. Counts live in PreferenceStore under a
 * key made of the date plus _Day_look, and a key from another day is removed on the first call.
 * With ad_count_cp set to 3 in the backend config, only the third of three calls shows a dialog.
 * Config and the ad SDK are loaded before the calls so that the threshold is known.
 */
package com.brivalio.video.utils

import android.app.Activity
import android.os.Looper
import com.brivalio.backend.TestBackend
import com.garrilix.ad.msdk.AdSdkLauncher
import com.garrilix.common.app.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AdSwitchConfig
import unnamed.PreferenceStore
import unnamed.SplashView
import unnamed.TimeUtils

@RunWith(RobolectricTestRunner::class)
class VideoShowUtilTest {

    @Test
    fun staleDayKeysGoOnFirstUseAndEveryThirdAdCountShowsAnInterstitial() {
        val today = TimeUtils.formatNow("yyyy-MM-dd") + "_Day_look"
        // An old day's key and today's count of 2 are stored before any config loads.
        PreferenceStore.putInt("2020-01-01_Day_look", 4)
        PreferenceStore.putInt(today, 2)
        TestBackend.start()
        // Sets the threshold that the calls below read from the loaded config.
        TestBackend.user().config["ad_ctrl_config"] = mapOf("ad_count_cp" to 3)
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        TestBackend.settle()
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Records the running dialog count after each call, idling the looper so any dialog shown
        // is registered.
        val shown = (1..3).map {
            VideoShowUtil.checkShowInterFullAdByAdNum(activity)
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getShownDialogs().size
        }
        // Only the third call shows the interstitial.
        assertEquals(listOf(0, 0, 1), shown)
        assertFalse("2020-01-01_Day_look" in PreferenceStore.getAllKeys()!!)
        // Today's stored value stays 2 through the three calls.
        assertEquals(2, PreferenceStore.getInt(today, 0))
    }
}
