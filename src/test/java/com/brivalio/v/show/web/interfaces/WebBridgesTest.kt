/*
 * Opens ToolWebActivity on the bundled H5 page after loading the config from TestBackend. It then
 * calls the page's login and android bridges directly and reads what the native side answers.
 * Login results arrive as a loginResult(...) JavaScript call whose argument is a JSON string
 * literal, so awaitLoginResult parses twice. WXAPIFactory.userAnswer and AuthTask.userCancels set
 * the user's reply, and openPage resets them before each test.
 */
package com.brivalio.v.show.web.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.alipay.sdk.app.AuthTask
import com.brivalio.backend.TestBackend
import com.brivalio.v.show.wxapi.WXEntryActivity
import com.garrilix.common.app.AppKT
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.tool.ToolWebActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AdSwitchConfig
import unnamed.SplashView

/** The bundled H5 page's bridges on ToolWebActivity, called as the page calls them. */
@RunWith(RobolectricTestRunner::class)
class WebBridgesTest {
    private lateinit var page: ToolWebActivity
    /**
     * Looked up on each access through the WebView shadow, so it always matches the interface
     * registered on the current page.
     */
    private val login get() = shadowOf(page.webView).getJavascriptInterface("login") as LoginJsInterface
    private val android get() = shadowOf(page.webView).getJavascriptInterface("android") as GoBackJsInterface

    @Before
    fun openPage() {
        // These are class-level settings, so a value set by an earlier test would otherwise carry
        // over.
        WXAPIFactory.userAnswer = 0
        AuthTask.userCancels = false
        TestBackend.start()
        // The config is loaded before the page opens, because the agreement links and the bind
        // state are read from it.
        AdSwitchConfig(object : SplashView {
            override fun onRequestAd(adSource: Int, key: String) {}
            override fun onAdError(message: String) {}
        }).load()
        TestBackend.settle()
        val intent = Intent().putExtra(ToolWebActivity.KEY_URL, "file:///android_asset/h5/index.html")
        page = Robolectric.buildActivity(ToolWebActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** WeChat answers the sign-in request it was sent by opening its answer page. */
    private fun weChatAnswers() {
        idle()
        // Hands the intent that the login started to WXEntryActivity, which delivers the answer
        // back to the app.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(page).nextStartedActivity).setup()
    }

    /** The next loginResult(json) the page gets. */
    private fun awaitLoginResult(previous: String? = null): JsonObject {
        // Polls up to 400 times, settling the backend between looks, until the page has been sent
        // a script that differs from previous.
        repeat(400) {
            val js = shadowOf(page.webView).lastEvaluatedJavascript
            if (js != null && js != previous) {
                // The first parse turns the JSON string literal into its text, and the second
                // turns that text into the object.
                val json = JsonParser.parseString(js.removePrefix("loginResult(").removeSuffix(")")).asString
                return JsonParser.parseString(json).asJsonObject
            }
            TestBackend.settle()
        }
        // fail always throws; the throw after it lets the function end without a return value.
        fail("the page got no login result")
        throw AssertionError()
    }

    @Test
    fun wxLoginBindsTheWechatAccountAndTellsThePage() {
        login.wxLogin()
        weChatAnswers()
        val result = awaitLoginResult()
        assertEquals("wx", result["type"].asString)
        assertTrue(result["success"].asBoolean)
        assertEquals("微信登录成功", result["errorMsg"].asString)
        assertTrue(AdSwitchConfig.instance.userData.bind_wx)
    }

    @Test
    fun wxLoginAnswersCancelAndRefusalAndIgnoresOtherRequests() {
        // A sign-in answer whose state is not this page's request is ignored, so no script reaches
        // the page.
        AppKT.getInstance().wechatAuthLiveData.value = mapOf("state" to "web_wx_login-other", "code" to "c1", "errorCode" to 0)
        TestBackend.settle()
        assertNull(shadowOf(page.webView).lastEvaluatedJavascript)

        // A cancelled answer, -2, reaches the page with that same code.
        WXAPIFactory.userAnswer = -2
        login.wxLogin()
        weChatAnswers()
        val cancelled = awaitLoginResult()
        assertFalse(cancelled["success"].asBoolean)
        assertEquals("-2", cancelled["errorCode"].asString)

        // Saved so that the next wait skips the cancel result still held in
        // lastEvaluatedJavascript.
        val before = shadowOf(page.webView).lastEvaluatedJavascript
        // A refusal, -4, is reported to the page as -1 with its own message, and the account stays
        // unbound.
        WXAPIFactory.userAnswer = -4
        login.wxLogin()
        weChatAnswers()
        val refused = awaitLoginResult(before)
        assertEquals("-1", refused["errorCode"].asString)
        assertEquals("用户拒绝授权", refused["errorMsg"].asString)
        assertFalse(AdSwitchConfig.instance.userData.bind_wx)
    }

    @Test
    fun zfbLoginBindsTheAlipayAccountAndTellsThePage() {
        login.zfbLogin()
        val result = awaitLoginResult()
        assertEquals("zfb", result["type"].asString)
        assertTrue(result["success"].asBoolean)
        assertEquals("支付宝登录成功", result["errorMsg"].asString)
    }

    @Test
    fun zfbLoginCancelledInAlipayTellsThePage() {
        // The Alipay cancel status 6001 comes back in the extra field of the result.
        AuthTask.userCancels = true
        login.zfbLogin()
        val result = awaitLoginResult()
        assertEquals("zfb", result["type"].asString)
        assertFalse(result["success"].asBoolean)
        assertEquals("6001", result["extra"].asString)
    }

    @Test
    fun loginResultForNativeFinishesWithOk() {
        login.loginResultForNative()
        // Runs queued main-thread work before the finish and result code are checked.
        idle()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun goBackWalksTheWebHistoryBeforeClosingThePage() {
        // the page's agreement link opens in the same WebView (Robolectric keeps no history of its own)
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/h5/index.html")
        // Two entries leave goBack a page to return to.
        shadowOf(page.webView).pushEntryToHistory(android.protocolUrl())
        android.goBack()
        // The bridge calls WebView.goBack once instead of closing the page.
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        assertFalse(page.isFinishing)
        // Back at the first entry, a back press has no web history left and finishes the page.
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun closeFinishesThePage() {
        android.close()
        assertTrue(page.isFinishing)
    }

    @Test
    fun agreementLinksComeFromTheLoadedConfig() {
        // The expected links are built from the same system property ApiClient reads for its base
        // URL.
        val backend = System.getProperty(ApiClient.BASE_URL_PROPERTY)
        assertEquals("${backend}h5/protocol.html", android.protocolUrl())
        assertEquals("${backend}h5/privacy.html", android.concealUrl())
    }
}
