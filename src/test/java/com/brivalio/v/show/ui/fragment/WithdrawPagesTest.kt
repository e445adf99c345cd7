/*
 * Robolectric tests for the red-paper and gold-ingot withdraw pages. They are reached either as
 * tabs of the main page through tab, or as a dialog fragment hosted in BaseReplaceFragmentActivity
 * through dialogPage. setUp starts the backend, initialises the ad SDK, loads the ad switch
 * config, grants the phone-state permission and gives the telephony shadow a line number. Per-user
 * red-paper data such as the unlock flag, ingots, daily pays, video count, captcha and phone is
 * read and written through state. tap runs the looper and settles the backend after each click, so
 * every assertion sees the reply to the request the click caused.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.backend.DAILY_PAYS
import com.brivalio.backend.TestBackend
import com.brivalio.backend.redPaperState
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.csjdrama.DramaTabLauncher
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.ad.msdk.AdSdkLauncher
import com.garrilix.common.app.AppConfig
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AdSwitchConfig
import unnamed.PreferenceStore
import unnamed.SplashView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawPagesTest {
    /**
     * A getter, evaluated on each access, so it always reflects the current backend user.
     */
    private val state get() = redPaperState(TestBackend.user())

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits out a reward video played to its end, then the requests it led to. */
    private fun watchAd() {
        idle(500 + TTVideoAd.DURATION_MS)
        TestBackend.settle()
    }

    /**
     * Reads tv_money from the laid-out children in order; items that are not laid out are left
     * out.
     */
    private fun money(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_money).text.toString() }

    private fun tap(view: View) {
        view.performClick()
        idle()
        TestBackend.settle()
    }

    @Before
    fun setUp() {
        TestBackend.start()
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        TestBackend.settle()
        shadowOf(AppConfig.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(AppConfig.instance.getSystemService(TelephonyManager::class.java)).setLine1Number("13800138000")
    }

    /**
     * first throws if no pager title matches title, and single fails the test unless exactly one
     * fragment of type F exists.
     */
    private inline fun <reified F : Fragment> tab(title: String): F {
        val main = DramaTabLauncher.launch().get()
        val navigator = main.magicIndicator.navigator as CommonNavigator
        (0 until navigator.adapter.count).map { navigator.getPagerTitleView(it) as TextView }.first { it.text == title }.performClick()
        idle(100)
        TestBackend.settle()
        return main.supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /** Opens the withdraw dialog fragment of [type] the way a caller does. */
    private fun dialogPage(type: Int): RedPaperDialogFragment {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fragment = RedPaperDialogFragment.create(type)
        BaseReplaceFragmentActivity.start(fragment, host, fragment.arguments)
        // Builds the page activity from the intent the host started, just as the system would, so
        // the fragment is recreated from the arguments it was started with.
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        TestBackend.settle()
        return page.supportFragmentManager.fragments.single() as RedPaperDialogFragment
    }

    @Test
    fun theRedPaperTabUnlocksItsRandomWithdrawByAVideoAndPaysItFromTheBalance() {
        TestBackend.user().balanceCents = 100
        // Marks the payout account as already bound, so the flow skips the bind step.
        PreferenceStore.putBoolean("IS_SUCCESS_ALIPAY", true)
        val views = tab<RedPaperFragment>("红包").mDatabind
        // The random item shows "?" until it is unlocked, and it is selected first.
        assertEquals(listOf("?元", "0.1元", "1元", "5元"), money(views.rvRedPaper))
        assertTrue(views.rvRedPaper.getChildAt(0).isSelected)
        assertEquals("立即解锁提现", views.btnWithdraw.text.toString())

        views.btnWithdraw.performClick()
        watchAd()
        // After the video the random item shows its amount, 0.3, and the button switches to
        // withdraw.
        assertEquals("0.3元", money(views.rvRedPaper)[0])
        assertEquals("去提现", views.btnWithdraw.text.toString())

        tap(views.btnWithdraw)
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        // 100 − 30 = 70 cents, shown as 0.70.
        assertEquals(70, TestBackend.user().balanceCents)
        assertEquals("0.70", views.tvRate.text.toString())
    }

    @Test
    fun theWithdrawDialogPaysTheRandomItemOnlyOnceUnlockedAndOnceADay() {
        TestBackend.user().balanceCents = 100
        PreferenceStore.putBoolean("IS_SUCCESS_ALIPAY", true)
        tap(dialogPage(1).mDatabind.btnWithdraw)
        assertEquals("随机提现未解锁", ShadowToast.getTextOfLatestToast())

        // Unlocked directly in the backend; a fresh dialog page is opened so it loads the new
        // state.
        state.unlocked = true
        val views = dialogPage(1).mDatabind
        assertEquals("0.3元", money(views.rvRedPaper)[0])
        tap(views.btnWithdraw)
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        assertEquals(70, TestBackend.user().balanceCents)
        watchAd()
        // A second payout on the same day is refused even after a video, and the balance stays at
        // 70.
        tap(views.btnWithdraw)
        assertEquals("随机提现未解锁", ShadowToast.getTextOfLatestToast())
        assertEquals(70, TestBackend.user().balanceCents)
    }

    @Test
    fun theGoldIngotTabBindsAlipayPassesTheCaptchaWithdrawsAndThenRefuses() {
        state.ingots = 1000
        // The pay counter at index 2 is set one below DAILY_PAYS, so exactly one more payout is
        // allowed today.
        state.pays[2] = DAILY_PAYS - 1
        val views = tab<GoldCoinFragment>("金元宝").mDatabind
        assertTrue(views.rvRedPaper.getChildAt(0).isSelected)
        assertEquals("1000", views.tvRate.text.toString())

        tap(views.btnWithdraw)
        Thread.sleep(200)
        TestBackend.settle()
        assertTrue(PreferenceStore.getBoolean("IS_SUCCESS_ALIPAY"))
        // The first tap only binds the payout account, so the ingots stay at 1000.
        assertEquals(1000, state.ingots)

        tap(views.btnWithdraw)
        // The second tap withdraws 100 ingots: 1000 − 100 = 900.
        assertEquals(900, state.ingots)
        assertEquals("900", views.tvRate.text.toString())

        tap(views.btnWithdraw)
        // The third tap hits the daily pay limit.
        assertEquals("今日付款次数超过限制，请明日再来！", ShadowToast.getTextOfLatestToast())
        // The item at position 3 costs more than the 900 ingots left.
        tap(views.rvRedPaper.getChildAt(3))
        tap(views.btnWithdraw)
        assertEquals("元宝不足", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPhoneCheckRunsOnceThePermissionIsGrantedAfterAnEarlierRefusal() {
        state.ingots = 10_000
        // With the captcha off, the withdraw goes straight to the verify dialog.
        state.captcha = false
        PreferenceStore.putBoolean("IS_SUCCESS_ALIPAY", true)
        shadowOf(AppConfig.instance).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // A different line number from setUp's, so the stored phone can only come from the check
        // in this test.
        shadowOf(AppConfig.instance.getSystemService(TelephonyManager::class.java)).setLine1Number("13900139000")
        val fragment = tab<GoldCoinFragment>("金元宝")
        tap(fragment.mDatabind.rvRedPaper.getChildAt(3))
        fun verifyAnswering(granted: Boolean) {
            tap(fragment.mDatabind.btnWithdraw)
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.verify_btn))
            val request = shadowOf(fragment.requireActivity()).lastRequestedPermission
            // A grant is also set on the application's shadow, because a result code alone leaves
            // the permission check denied.
            if (granted) shadowOf(AppConfig.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            fragment.requireActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            idle()
            TestBackend.settle()
        }
        verifyAnswering(false)
        // A refusal stores no phone number.
        assertEquals(null, state.phone)
        verifyAnswering(true)
        assertEquals("13900139000", state.phone)
    }

    @Test
    fun anAmountThatNeedsVideosOpensTheVideoCountDialogWhichCountsEachVideo() {
        TestBackend.user().balanceCents = 1000
        PreferenceStore.putBoolean("IS_SUCCESS_ALIPAY", true)
        val views = dialogPage(1).mDatabind
        assertTrue(views.rvRedPaper.getChildAt(0).isSelected)
        tap(views.rvRedPaper.getChildAt(2))
        tap(views.btnWithdraw)
        val popup = ShadowDialog.getLatestDialog()
        val progress = popup.findViewById<TextView>(R.id.tv_progress)
        // The amount at position 2 needs three videos; the popup starts at 0 of 3.
        assertEquals("今日已看视频 0/3 个", progress.text.toString())

        popup.findViewById<View>(R.id.btn_watch).performClick()
        watchAd()
        assertEquals("今日已看视频 1/3 个", progress.text.toString())
        // Each watched video is also counted in the backend.
        assertEquals(1, state.videos)
    }

    @Test
    fun aBigAmountExplainsTheVerificationThenThePhoneStepLeadsToTheWithdraw() {
        TestBackend.user().balanceCents = 1000
        state.captcha = false
        PreferenceStore.putBoolean("IS_SUCCESS_ALIPAY", true)
        val views = dialogPage(1).mDatabind
        tap(views.rvRedPaper.getChildAt(3))
        tap(views.btnWithdraw)
        val verify = ShadowDialog.getLatestDialog()
        // The verify dialog holds one ad view in its container.
        assertEquals(1, verify.findViewById<FrameLayout>(R.id.fl_ad_container).childCount)

        tap(verify.findViewById(R.id.verify_btn))
        assertEquals("13800138000", state.phone)
        // 1000 − 500 = 500 cents after the 5-yuan withdraw, shown as 5.00.
        assertEquals(500, TestBackend.user().balanceCents)
        assertEquals("5.00", views.tvRate.text.toString())
    }
}
