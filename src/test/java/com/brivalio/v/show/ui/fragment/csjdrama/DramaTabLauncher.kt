/*
 * Builds a fully set up MainActivity for the drama-tab tests in a fixed order. The backend starts
 * first, then the config load and SDK init run, and settle drains their replies before the
 * activity exists. A second settle then handles the requests the activity itself sends. dramaTab
 * reads the drama fragment from the controller that launch returned.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import com.brivalio.backend.TestBackend
import com.garrilix.ad.msdk.AdSdkLauncher
import com.garrilix.common.app.AppConfig
import com.garrilix.splash.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import unnamed.AdSwitchConfig
import unnamed.SplashView

/** Starts the main page as the splash leaves it: config loaded from the backend replacement, SDKs started. */
object DramaTabLauncher {
    fun launch(): ActivityController<MainActivity> {
        TestBackend.start()
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        AppConfig.instance.initSdk()
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        TestBackend.settle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits in real time, which idling the main looper cannot do, before the second settle.
        Thread.sleep(100)
        TestBackend.settle()
        return main
    }

    /**
     * single() throws if the fragment manager holds no CsjDramaVideoFragment or more than one, so
     * a missing tab fails here rather than at a later assert.
     */
    fun dramaTab(main: ActivityController<MainActivity>): CsjDramaVideoFragment =
        main.get().supportFragmentManager.fragments.filterIsInstance<CsjDramaVideoFragment>().single()
}
