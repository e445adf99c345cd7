// Stand-in for the WeChat OpenSDK's IWXAPI / IWXAPIEventHandler / WXAPIFactory (sign-in service, not served here): plays
// the WeChat app, which asks its user and opens the calling app's <package>.wxapi.WXEntryActivity with the answer.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger

interface IWXAPIEventHandler {
    fun onResp(resp: BaseResp)
}

interface IWXAPI {
    fun sendReq(req: SendAuth.Req): Boolean

    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean
}

object WXAPIFactory {
    /** What the WeChat user answers to a sign-in request: 0 agrees, -2 cancels, -4 refuses (a test may set it). */
    @JvmStatic
    var userAnswer = 0
    private val issued = AtomicInteger()

    @JvmStatic
    fun createWXAPI(context: Context, appId: String): IWXAPI = object : IWXAPI {
        override fun sendReq(req: SendAuth.Req): Boolean {
            // The request goes straight to this app's own WXEntryActivity, with no WeChat app
            // involved; the SDK hands it to the installed WeChat app.
            if (req.scope.isNullOrEmpty() || req.state == null) return false
            val answer = userAnswer
            val code = if (answer == 0) digest("$appId|${req.state}|${issued.incrementAndGet()}") else null
            context.startActivity(
                Intent().setClassName(context.packageName, "${context.packageName}.wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(ERR_CODE, answer).putExtra(STATE, req.state).putExtra(CODE, code)
            )
            return true
        }

        override fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
            if (!intent.hasExtra(ERR_CODE)) return false
            handler.onResp(SendAuth.Resp().apply {
                errCode = intent.getIntExtra(ERR_CODE, 0)
                state = intent.getStringExtra(STATE)
                code = intent.getStringExtra(CODE)
            })
            return true
        }
    }

    private const val ERR_CODE = "_wxapi_baseresp_errcode"
    private const val STATE = "_wxapi_sendauth_resp_state"
    private const val CODE = "_wxapi_sendauth_resp_token"

    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).take(16).joinToString("") { "%02x".format(it) }
}
