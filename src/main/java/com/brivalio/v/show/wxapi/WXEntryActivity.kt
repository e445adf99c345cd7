/*
 * Receives WeChat's reply to a sign-in request. onCreate hands the launching intent to the WeChat
 * API, which calls onResp with the reply. The page then finishes at once and shows nothing of its
 * own.
 */
package com.brivalio.v.show.wxapi

import android.app.Activity
import android.os.Bundle
import com.garrilix.common.app.AppKT
import com.garrilix.common.app.appViewModel
import com.garrilix.common.event.WxBindEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import unnamed.AlipayAuthHelper

/** WeChat opens this page with its answer to a sign-in request; the answer goes to
 * AppKT.wechatAuthLiveData and, as a WxBindEvent, to EventBus. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, AlipayAuthHelper.WX_APP_ID).handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            // Every auth reply is published here, failures included, with a null state or code
            // replaced by an empty string.
            AppKT.getInstance().wechatAuthLiveData.value =
                mapOf("state" to (resp.state ?: ""), "code" to (resp.code ?: ""), "errorCode" to resp.errCode)
            // Only a success whose state matches the app's own request sets the auth code; the bus
            // event below goes out for every auth reply.
            if (resp.errCode == 0 && resp.state == AlipayAuthHelper.DEFAULT_STATE) appViewModel.wechatAuthCode.value = resp.code
            EventBus.getDefault().post(WxBindEvent(resp.code, resp.state))
        }
    }
}
