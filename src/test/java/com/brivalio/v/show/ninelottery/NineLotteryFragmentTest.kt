/*
 * Runs the nine-square lottery fragment end to end against the backend replacement. The tests
 * cover opening it from the floating progress view, drawing after a reward ad or without one,
 * claiming a cash or experience prize, the full-screen ad on every fourth close, and a refused
 * WeChat binding followed by a cancelled Alipay one. Each test gets a fresh activity from
 * DialogTestSupport. It opens the fragment, then alternates TestBackend.settle for requests with
 * idle for timers. The close listener appends each result code to results: the assertions expect 0
 * for a plain close, 1 after the experience prize and 2 after the cash prize.
 */
package com.brivalio.v.show.ninelottery

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.AuthTask
import com.brivalio.backend.TestBackend
import com.brivalio.backend.lotteryState
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DialogTestSupport
import com.brivalio.v.show.ui.dialog.DialogTestSupport.awaitUntil
import com.brivalio.v.show.ui.dialog.DialogTestSupport.idle
import com.brivalio.v.show.ui.view.WxNineLotteryAccFloatView
import com.brivalio.v.show.wxapi.WXEntryActivity
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AlipayAuthHelper

@RunWith(RobolectricTestRunner::class)
class NineLotteryFragmentTest {
    private lateinit var activity: AppCompatActivity
    /**
     * Holds close-listener codes in the order they arrived, and is read after the fragment has
     * gone.
     */
    private val results = mutableListOf<Int>()
    /**
     * The fragment is looked up by tag on every read, so this becomes null once the fragment is
     * dismissed; the assertNull checks depend on that.
     */
    private val lottery get() = activity.supportFragmentManager.findFragmentByTag("NineLotteryFragment") as NineLotteryFragment?

    @Before
    fun setUp() {
        activity = DialogTestSupport.activity()
    }

    @After
    fun tearDown() {
        // userCancels is read statically, so it outlives a test; resetting it stops a cancelled
        // Alipay sign-in from carrying into the next test.
        AuthTask.userCancels = false
    }

    private fun open() {
        // Shows the fragment, then settles so that whatever it requests on opening has been
        // answered before the test acts.
        NineLotteryFragment.create(1).setCloseListener(object : NineLotteryFragment.CloseListener {
            override fun onResult(type: Int) {
                results += type
            }
        }).show(activity.supportFragmentManager)
        TestBackend.settle()
    }

    /**
     * Always reads from the newest dialog, so callers must act only after the dialog under test
     * has become the latest one shown.
     */
    private fun latest(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun text(id: Int) = (latest(id) as TextView).text.toString()

    /** The reward ad plays to its end, the draw comes back and the light lands on the prize. */
    private fun watchAdAndDraw() {
        // Waits the ad's full duration plus a 500 ms margin so it ends, then settles the draw. The
        // 2000 ms idle lets the light stop on the prize before the result's requests are settled.
        idle(TTVideoAd.DURATION_MS + 500)
        TestBackend.settle()
        idle(2000)
        TestBackend.settle()
    }

    /**
     * Counts the shown dialogs whose content root is a TextView carrying the ad marker text, which
     * is how the full-screen ad appears in these tests.
     */
    private fun adsShown() = ShadowDialog.getShownDialogs().count { (it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? TextView)?.text == "广告" }

    @Test
    fun theFullProgressOpensThePopupWithItsCountsAndItsButtonTheLotteryWithItsPrizes() {
        // The progress is filled GRID times so that the click opens the popup.
        val float = WxNineLotteryAccFloatView(activity, null)
        activity.setContentView(FrameLayout(activity).apply { addView(float) })
        repeat(WxNineLotteryAccFloatView.GRID) { float.addProgress() }
        float.performClick()
        TestBackend.settle()
        assertEquals("再领0个追剧红包，可获得现金", text(R.id.tvFirstTip))
        assertEquals("每日5次机会,现金直接打款", text(R.id.tvSecondTip))
        // One child in the ad container shows that the popup placed its ad.
        assertEquals(1, (latest(R.id.adContainer) as ViewGroup).childCount)
        latest(R.id.ivActionButton).performClick()
        TestBackend.settle()

        // The nine grid cells come from the backend's prize list, and the first cell shows the
        // first prize's text.
        val grid = lottery!!.mDatabind.lotteryGridView
        assertEquals(9, grid.adapter.count)
        assertEquals("0.1元", (grid.getChildAt(0) as TextView).text.toString())
        assertEquals("5 S后自动抽奖", lottery!!.mDatabind.countDownTv.text.toString())
    }

    @Test
    fun theCountdownDrawsAfterARewardAdAndTheCashPrizeIsWithdrawnShowingTheDrawsLeft() {
        // With WeChat already bound on the backend, the cash prize goes straight to withdrawal
        // instead of to the login popup.
        TestBackend.user().wechatBound = true
        open()
        // Running out COUNTDOWN_SECONDS starts the draw without a click, and this draw plays the
        // reward ad first.
        idle(NineLotteryViewModel.COUNTDOWN_SECONDS * 1000L)
        watchAdAndDraw()
        assertEquals("+0.3元", text(R.id.tvMoney))
        assertEquals("今日还可抽奖4次", text(R.id.tvLotteryNum))
        // The balance stays 0 because the cash is paid out as a withdrawal rather than added to
        // the balance.
        assertEquals(0, TestBackend.user().balanceCents)
        latest(R.id.btnConfirm).performClick()
        TestBackend.settle()
        assertEquals(listOf(2), results)
        assertNull(lottery)
    }

    @Test
    fun aDrawWithoutAdDrawsAtOnceAndItsExpPrizeShowsInTheExpDialog() {
        // With zero ad draws left on the backend, the start button draws at once, with no reward
        // ad before it.
        lotteryState(TestBackend.user()).adDraws = 0
        open()
        lottery!!.mDatabind.startIv.performClick()
        TestBackend.settle()
        idle(2000)
        assertEquals("+10经验值", text(R.id.tvExp))
        // The backend credits the 10 experience points as well as the dialog showing them.
        assertEquals(10, TestBackend.user().exp)
        latest(R.id.btnConfirm).performClick()
        TestBackend.settle()
        assertEquals(listOf(1), results)
        assertNull(lottery)
    }

    @Test
    fun everyFourthCloseShowsTheFullScreenAd() {
        // Each round asserts that no ad has appeared yet before opening, so the single ad counted
        // afterwards can only come from the fourth close.
        repeat(4) {
            assertEquals(0, adsShown())
            open()
            lottery!!.mDatabind.closeIv.performClick()
            TestBackend.settle()
        }
        assertEquals(1, adsShown())
        assertEquals(listOf(0, 0, 0, 0), results)
    }

    @Test
    fun aRefusedBindingReopensTheBindPopup() {
        open()
        // No account is bound here, so the cash prize leads to the unlogin popup instead of a
        // payout.
        lottery!!.mDatabind.startIv.performClick()
        watchAdAndDraw()
        // not signed in: the unlogin popup's login asks WeChat
        (latest(R.id.cbAgree) as CheckBox).isChecked = true
        latest(R.id.tvLogin).performClick()
        // The intent the login sent to WeChat is replayed as WeChat's reply: first to read its
        // code, then to launch WXEntryActivity.
        val answer = shadowOf(activity).nextStartedActivity
        // WeChat's code was spent before the app exchanges it
        var code: String? = null
        WXAPIFactory.createWXAPI(activity, AlipayAuthHelper.WX_APP_ID).handleIntent(answer, object : IWXAPIEventHandler {
            override fun onResp(resp: BaseResp) {
                code = (resp as SendAuth.Resp).code
            }
        })
        // The grant is posted directly, with its answer dropped by empty success and failure
        // callbacks. The app's own exchange of the same code is then refused.
        val grant = mapOf("appid" to AlipayAuthHelper.WX_APP_ID, "code" to code, "grant_type" to "authorization_code")
        ApiClient.post("api/wechat/access_token", grant, Any::class.java, RequestManagerFailKT<Any>({}, {}))
        TestBackend.settle()
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
        // awaitUntil keeps settling, because the refused exchange and its toast arrive over
        // several request rounds.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "绑定失败，请稍后再试！" }
        assertEquals("提现到支付宝，请先绑定支付宝账号", text(R.id.tvBindTips))

        // The bind popup is kept here to check later that the failed Alipay attempt closed it
        // while a new bind popup took its place.
        val first: Dialog = ShadowDialog.getLatestDialog()
        // Makes the Alipay sign-in report a cancellation, so the backend never marks the account
        // as bound.
        AuthTask.userCancels = true
        latest(R.id.btnBind).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == "支付宝绑定失败" }
        assertEquals(false, first.isShowing)
        assertEquals("提现到支付宝，请先绑定支付宝账号", text(R.id.tvBindTips))
        assertEquals(false, TestBackend.user().alipayBound)
    }
}
