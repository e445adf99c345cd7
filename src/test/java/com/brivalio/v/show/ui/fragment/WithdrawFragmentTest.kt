/*
 * Robolectric tests for the wallet withdraw fragment, opened by clicking a level view placed in a
 * bare AppCompatActivity. setUp starts the test backend and initialises the ad SDK before that
 * activity is built. Each test shapes the wallet by setting the backend user's balance,
 * experience, level and bound accounts before opening it. click waits 600 ms after every click so
 * the next one passes the click throttles, then settles the backend. Pages started for a result
 * are answered with receiveResult to drive the flows that wait on them, and closeWallet clicks
 * close after each test while the fragment is still added.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.view.JLWithdrawLevelView
import com.brivalio.v.show.web.WebViewWithdrawActivity
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.garrilix.ad.msdk.AdSdkLauncher
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.WithdrawPageBean
import com.garrilix.common.dialog.ADTransitionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import unnamed.SplashView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawFragmentTest {
    private lateinit var activity: AppCompatActivity
    /**
     * Getters, so each read fetches the current instance from getInstance and its current binding
     * rather than one captured earlier.
     */
    private val wallet get() = WithdrawFragment.getInstance()
    private val page get() = wallet.mDatabind

    @Before
    fun setUp() {
        TestBackend.start()
        AdSdkLauncher.init(AppConfig.instance, null, null, { _, _ -> }, false)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun closeWallet() {
        // Guarded by isAdded, so a test whose wallet is no longer added skips the close click.
        if (wallet.isAdded) page.root.findViewById<View>(R.id.ivClose).performClick()
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Clicks, past the click throttles, and waits for the backend. */
    private fun click(view: View) {
        view.performClick()
        // 600 ms of looper time clears the click throttles; settling then lets the request the
        // click started finish.
        idle(600)
        TestBackend.settle()
    }

    private fun loadConfig() {
        // Loads the ad switch config with a view whose callbacks do nothing. Settling lets the
        // config request complete, and later steps read texts that come from this config.
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        TestBackend.settle()
    }

    /** The wallet, opened from the drama tab's withdraw-level view. */
    private fun openWallet() {
        val levelView = JLWithdrawLevelView(activity, null)
        // The level view is placed in the activity's content so it is attached to a window before
        // it is clicked.
        activity.setContentView(FrameLayout(activity).apply { addView(levelView) })
        click(levelView)
    }

    /**
     * The !! fails the test if that adapter position has no laid-out view holder.
     */
    private fun item(position: Int): TextView = page.recycler.findViewHolderForAdapterPosition(position)!!.itemView as TextView

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun latestClick(id: Int) = click(ShadowDialog.getLatestDialog().findViewById(id))

    /** Watches the ad that shows and lets it close. */
    private fun watchAd() {
        // Waits 500 ms beyond the video's length, then settles so the requests made after the ad
        // closes complete.
        idle(500 + TTVideoAd.DURATION_MS)
        TestBackend.settle()
    }

    @Test
    fun theWalletListsTheAmountsAndEachShortfallOpensItsFailDialogLeadingToARewardAd() {
        TestBackend.user().apply { balanceCents = 600 }
        openWallet()
        // A balance of 600 cents is shown as 6.00.
        assertEquals("6.00", page.tvUserMoney.text.toString())
        assertEquals("到达等级提现,升级还需100经验值", page.levelDiffTv.text.toString())
        assertEquals(7, page.recycler.adapter!!.itemCount)
        assertEquals(listOf("0.30元", "1.00元", "5.00元", "10.00元", "20.00元", "50.00元", "全部提现"), (0..6).map { item(it).text.toString() })
        val spans = (page.recycler.layoutManager as GridLayoutManager).spanSizeLookup
        // The six amounts take one span each; the "withdraw all" item at position 6 takes two.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2), (0..6).map { spans.getSpanSize(it) })
        assertTrue(item(0).isSelected)

        // the money detail, and "all money" (its page's return reloads the wallet)
        click(page.root.findViewById(R.id.tvMoneyDetail))
        // The money detail page is started with the page data's moneyDetailUrl under the "Url"
        // extra.
        assertEquals(wallet.mViewModel.pageData.value!!.moneyDetailUrl, shadowOf(activity).nextStartedActivity.getStringExtra("Url"))
        click(item(6))
        val all = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewWithdrawActivity::class.java.name, all.intent.component!!.className)
        TestBackend.user().balanceCents = 500
        // The all-money page returns cancelled, yet the wallet reloads: the balance changed to 500
        // meanwhile shows as 5.00.
        shadowOf(activity).receiveResult(all.intent, Activity.RESULT_CANCELED, null)
        TestBackend.settle()
        assertEquals("5.00", page.tvUserMoney.text.toString())

        val btnWithdraw = page.root.findViewById<View>(R.id.btnWithdraw)
        // Each amount the user falls short of, with the title, amount and gap texts its fail
        // dialog should show. The dialogs for positions 1 and 2 are closed; the one for position 3
        // stays open for the action below.
        for ((position, texts) in listOf(
            1 to listOf("经验值不足", "提现1.00元", "还差60经验值"),
            2 to listOf("等级不足", "提现5.00元", "还差2级"),
            3 to listOf("余额不足", "提现10.00元", "还差5元"),
        )) {
            click(item(position))
            click(btnWithdraw)
            assertEquals(texts, listOf(R.id.tvTitle, R.id.tvMoney, R.id.tvDiff).map { dialogText(it) })
            if (position != 3) latestClick(R.id.btnClose)
        }
        val fail = ShadowDialog.getLatestDialog()
        latestClick(R.id.btnAction)
        // The action button closes the fail dialog; after the transition dialog's show time a
        // reward ad plays and the balance rises above 500.
        assertFalse(fail.isShowing)
        idle(ADTransitionDialog.SHOW_MS)
        watchAd()
        val rewarded = TestBackend.user().balanceCents
        assertTrue(rewarded > 500)
        // The shown balance is cents / 100 with two decimals in the default locale: 537 cents
        // gives "5.37".
        assertEquals(String.format("%.2f", rewarded / 100.0), page.tvUserMoney.text.toString())
    }

    @Test
    fun aPageWithFewerAmountsSelectsTheFirstAndOneWithoutAmountsEmptiesTheGrid() {
        openWallet()
        // Item 5 is selected first, so when the list shrinks to three amounts the selection has to
        // move back to the first item.
        click(item(5))
        val amounts = wallet.mViewModel.pageData.value!!.moneyList!!
        wallet.mViewModel.pageData.value = WithdrawPageBean("6.00", moneyList = amounts.take(3).toMutableList())
        // Setting the LiveData value directly; 100 ms lets the observer run and the grid lay out.
        idle(100)
        assertEquals(3, page.recycler.childCount)
        assertTrue(item(0).isSelected)

        wallet.mViewModel.pageData.value = WithdrawPageBean("6.00")
        idle(100)
        assertEquals(0, page.recycler.childCount)
        val shown = ShadowDialog.getShownDialogs().size
        click(page.root.findViewById(R.id.btnWithdraw))
        // With no amounts the grid is empty, and the withdraw click opens no dialog: the shown
        // count is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aSignedInUserSeesTheLevelTipAndTouchesTheWithdrawButtonBelowIt() {
        TestBackend.user().wechatBound = true
        loadConfig()
        openWallet()
        idle(100)
        val btnWithdraw = page.root.findViewById<View>(R.id.btnWithdraw)
        val tip = page.root.findViewById<View>(R.id.levelDiffBgIv)
        assertEquals(View.VISIBLE, tip.visibility)
        // The tip background matches the height of the level text it sits behind.
        assertEquals(page.levelDiffTv.height, tip.height)
        val at = IntArray(2).also { btnWithdraw.getLocationInWindow(it) }
        val window = btnWithdraw.rootView
        // The button's bottom lies inside the window, so the centre point touched below is on
        // screen.
        assertTrue(at[1] + btnWithdraw.height <= window.height)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Dispatched through the window rather than performClick, so a view lying over the
            // button would take the touch; the "balance too low" dialog proves the button received
            // it.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + btnWithdraw.width / 2f, at[1] + btnWithdraw.height / 2f, 0))
        }
        idle(600)
        TestBackend.settle()
        assertEquals("余额不足", dialogText(R.id.tvTitle))
    }

    @Test
    fun aWithdrawGoesThroughSignInBindingVerifyPermissionAndAdThenLowersTheBalance() {
        // 3000 cents, 800 experience and level 9 are enough for the 20.00 amount at position 4.
        TestBackend.user().apply { balanceCents = 3000; exp = 800; level = 9 }
        loadConfig()
        openWallet()
        val btnWithdraw = page.root.findViewById<View>(R.id.btnWithdraw)
        click(item(4))
        click(btnWithdraw)
        // An ad plays before the verify dialog appears.
        watchAd()
        // a big amount: the verify text is the config's
        assertEquals("为保障资金安全，大额提现需先完成身份验证", dialogText(R.id.tv_msg))
        latestClick(R.id.verify_btn)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        // Granted in the application's shadow as well as through the result callback, so the code
        // that re-checks the permission sees it granted.
        shadowOf(AppConfig.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestBackend.settle()

        // not signed in: the unlogin dialog; its login needs the agreement ticked, then opens the sign-in page
        assertEquals("微信打款失败", dialogText(R.id.tvTitle))
        latestClick(R.id.tvLogin)
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        latestClick(R.id.tvLogin)
        signIn { TestBackend.user().wechatBound = true }

        click(btnWithdraw)
        watchAd()
        latestClick(R.id.verify_btn)
        // Alipay, the payout account, is not bound yet
        assertEquals("提现到支付宝，请先绑定支付宝账号", dialogText(R.id.tvBindTips))
        latestClick(R.id.btnBind)
        signIn { TestBackend.user().alipayBound = true }
        watchAd()
        // 3000 − 2000 = 1000 cents left; the result layout shows the 20.00 amount and 10
        // experience.
        assertEquals(1000, TestBackend.user().balanceCents)
        assertEquals("20.00元", page.resultLayout.tvMoneyNum.text.toString())
        assertEquals("10经验", page.resultLayout.tvExpNum.text.toString())
        assertEquals("10.00", page.tvUserMoney.text.toString())

        // the once-only amount: taken, it can't be chosen again
        click(item(0))
        click(btnWithdraw)
        watchAd()
        watchAd()
        // The 0.30 amount takes two ads and lowers 1000 to 970 cents; afterwards the selection
        // moves to item 1.
        assertEquals(970, TestBackend.user().balanceCents)
        assertTrue(item(1).isSelected)
        click(item(0))
        // The once-only item is now neither selectable nor enabled, and clicking it leaves item 1
        // selected.
        assertFalse(item(0).isSelected || item(0).isEnabled)
        assertTrue(item(1).isSelected)
        click(btnWithdraw)
        watchAd()
        watchAd()
        // 970 − 100 = 870 cents for the 1.00 amount.
        assertEquals(870, TestBackend.user().balanceCents)
    }

    /** The sign-in page opened; the user signs in there ([signedIn]) and it reports back. */
    private fun signIn(signedIn: () -> Unit) {
        // Takes the page started for a result and checks that its "Url" extra is the sign-in URL.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WithdrawBaseViewModel.SIGN_IN_URL, started.intent.getStringExtra("Url"))
        // The backend change happens before the RESULT_OK reply, so the reload the reply triggers
        // sees the signed-in user.
        signedIn()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        TestBackend.settle()
    }
}
