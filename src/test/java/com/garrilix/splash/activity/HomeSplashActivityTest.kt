/*
 * Covers the splash flow. On first run HomeSplashActivity sends the user to AgreementActivity, and
 * agreeing stores KEY_SHOW_GUIDE as false and asks for permissions with code 1000. Granting them
 * starts the splash again. With consent already stored, the splash loads config from TestBackend
 * and shows progress, the user id and a splash ad, then moves on to the H5 page or MainActivity.
 * onAdError is called directly with messages that pick the retry, exit or reload path.
 */
package com.garrilix.splash.activity

import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brivalio.backend.TestBackend
import com.garrilix.common.widget.bar.StripeProgressBar
import com.garrilix.splash.R
import com.garrilix.splash.dialog.UserAgreementDialog
import com.garrilix.tool.ToolWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import unnamed.AdSwitchConfig
import unnamed.PreferenceStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeSplashActivityTest {

    @Before
    fun setUp() {
        // Each test starts a fresh backend before any activity is built.
        TestBackend.start()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launchAfterConsent(): HomeSplashActivity {
        // false marks the agreement as already accepted, so setup goes straight to the splash
        // content.
        PreferenceStore.putBoolean("KEY_SHOW_GUIDE", false)
        return Robolectric.buildActivity(HomeSplashActivity::class.java).setup().get()
    }

    private fun nextStarted(activity: HomeSplashActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun firstRunShowsTheAgreementAndAcceptingLoadsTheConfigThenTheSplash() {
        val splash = Robolectric.buildActivity(HomeSplashActivity::class.java).setup().get()
        // Without the stored flag, the splash starts AgreementActivity first.
        val toAgreement = shadowOf(splash).nextStartedActivity
        assertEquals(AgreementActivity::class.java.name, toAgreement.component!!.className)

        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, toAgreement).setup().get()
        // 200 ms of looper time pass before the dialog is looked up by its tag.
        idle(200)
        val dialog = agreement.supportFragmentManager.findFragmentByTag("UserAgreementDialog") as UserAgreementDialog
        assertTrue(dialog.isShowing())
        dialog.requireView().findViewById<View>(R.id.btn_agree).performClick()
        assertFalse(PreferenceStore.getBoolean("KEY_SHOW_GUIDE", true))

        // Agreeing requests permissions with code 1000 and shows a popup window alongside the
        // request.
        val request = shadowOf(agreement).lastRequestedPermission
        assertEquals(1000, request.requestCode)
        assertTrue(shadowOf(agreement.application).latestPopupWindow.isShowing)
        // A zero result for each permission means PERMISSION_GRANTED, so the agreement activity
        // starts the splash and finishes.
        agreement.onRequestPermissionsResult(1000, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idle(100)
        TestBackend.settle()
        assertEquals(HomeSplashActivity::class.java.name, shadowOf(agreement).nextStartedActivity.component!!.className)
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun rejectingTheAgreementCloses() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        idle(200)
        val dialog = agreement.supportFragmentManager.findFragmentByTag("UserAgreementDialog") as UserAgreementDialog
        dialog.requireView().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(agreement.isFinishing)
        // Refusing closes without storing consent, so the flag still reads the default true.
        assertTrue(PreferenceStore.getBoolean("KEY_SHOW_GUIDE", true))
    }

    @Test
    fun progressStepsToEightyOneThenByOneAndBackIsSwallowed() {
        val splash = launchAfterConsent()
        val bar = splash.findViewById<StripeProgressBar>(R.id.progress)
        val seen = mutableListOf(bar.getProgress())
        // Samples every 10 ms and keeps only changes until the bar reaches 85.
        while (seen.last() < 85) {
            idle(10)
            if (bar.getProgress() != seen.last()) seen += bar.getProgress()
        }
        // a busy machine may let the first tick or two pass before the first look
        val steps = (5..81 step 4).toList() + listOf(82, 83, 84, 85)
        // steps runs 5, 9 and so on to 81 in fours (20 values), then 82 to 85 (4 values), 24 in
        // all. Up to two early values may be missed, and the rest must match the tail exactly.
        assertTrue(seen.size >= steps.size - 2)
        assertEquals(steps.takeLast(seen.size), seen)
        // onKeyDown returns true for back, which consumes the key, and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun configShowsTheUserIdAndTheSplashAdWhoseEndOpensTheH5Page() {
        val splash = launchAfterConsent()
        // The settle lets the config reply arrive, after which the user id view shows the backend
        // uid.
        TestBackend.settle()
        val userId = splash.findViewById<TextView>(R.id.tv_user_id)
        assertEquals(TestBackend.user().uid, userId.text.toString())
        // After 50 ms the splash ad is in its container, and a second later the uid view is gone.
        idle(50)
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.ad_splash_content).childCount)
        idle(1000)
        assertEquals(View.GONE, userId.visibility)

        // After 7 more seconds the ad has ended, and the splash starts ToolWebActivity on the
        // bundled H5 page.
        idle(7000)
        val web = nextStarted(splash)!!
        assertEquals(ToolWebActivity::class.java.name, web.component!!.className)
        val page = Robolectric.buildActivity(ToolWebActivity::class.java, web).setup().get()
        assertEquals("file:///android_asset/h5/index.html", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun storeSplashSwitchOffSkipsTheAd() {
        // With storeKpSwitch off in the config, the ad container stays empty and the splash goes
        // straight to the H5 page.
        TestBackend.user().config["storeKpSwitch"] = false
        val splash = launchAfterConsent()
        TestBackend.settle()
        idle(2000)
        assertEquals(0, splash.findViewById<FrameLayout>(R.id.ad_splash_content).childCount)
        assertEquals(ToolWebActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun valueZeroGoesToTheMainPageThroughTheRtaCheck() {
        // A value of 0 sends the splash to MainActivity instead of the H5 page. With
        // zfb_rta_switch on, the backend sees exactly one RTA check on the way.
        PreferenceStore.putInt("KEY_TO_MAIN_ACTIVITY", 0)
        TestBackend.user().config["zfb_rta_switch"] = true
        val splash = launchAfterConsent()
        TestBackend.settle()
        idle(50)
        // Skipping ends the splash ad early.
        splash.findViewById<View>(R.id.skip_tv).performClick()
        idle(2000)
        TestBackend.settle()
        assertEquals(1, TestBackend.user().rtaChecks)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun notTaskRootJustCloses() {
        PreferenceStore.putBoolean("KEY_SHOW_GUIDE", false)
        val controller = Robolectric.buildActivity(HomeSplashActivity::class.java)
        // Set on the shadow before setup, so the activity is not task root from its first
        // lifecycle call.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val splash = controller.setup().get()
        TestBackend.settle()
        idle(50)
        splash.findViewById<View>(R.id.skip_tv).performClick()
        // A splash that is not task root finishes on skip without starting anything.
        assertTrue(splash.isFinishing)
        assertNull(nextStarted(splash))
    }

    @Test
    fun loadErrorsRetryTwiceThenToastAndExit() {
        val splash = launchAfterConsent()
        TestBackend.settle()
        // Each of the first two errors reloads the config, so AdSwitchConfig.instance becomes a
        // new object.
        repeat(2) {
            val loaded = AdSwitchConfig.instance
            splash.onAdError("network down")
            TestBackend.settle()
            assertNotSame(loaded, AdSwitchConfig.instance)
        }
        // A third error shows the message as a toast. The process is not yet killed at 100 ms but
        // is killed by 2 s.
        splash.onAdError("network down")
        idle(100)
        assertEquals("network down", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        idle(2000)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun accountClosedToastsAndExitsWithoutLeaving() {
        val splash = launchAfterConsent()
        // The message exit is treated as a closed account: a fixed toast, then the same delayed
        // kill.
        splash.onAdError("exit")
        idle(100)
        assertEquals("您已成功注销账号，感谢您的使用！", ShadowToast.getTextOfLatestToast())
        idle(2000)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun reloadDropsTheConfigAndLoadsItAgain() {
        val splash = launchAfterConsent()
        TestBackend.settle()
        // reLoad clears userData at once, and the settle brings it back with the backend uid.
        splash.onAdError("reLoad")
        assertNull(AdSwitchConfig.instance.userData)
        TestBackend.settle()
        assertEquals(TestBackend.user().uid, AdSwitchConfig.instance.userData.uid)
    }
}
