/*
 * Everything this popup shows comes from constructor arguments and is bound once in onCreate, so
 * showing another withdraw needs a new popup. dismissFun runs on every dismissal, whether by the
 * button, an outside touch or otherwise. It therefore also runs after a confirm click.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.common.withdraw.R
import com.garrilix.common.app.AppConfig
import com.garrilix.common.webview.WebViewActivity
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AdLoader
import unnamed.AdParams

/**
 * The withdraw-success popup: +[money] to Alipay ([payType] 0) or WeChat (1), a banner of scene [title], draws left
 * ([lotteryNumber] ≥ 0), a big amount's customer service. The button closes it, then runs [onClick], [confirmTask].
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class MakePaymentDialog(
    context: Context,
    private val money: String,
    private val payType: Int,
    private val tips: String,
    private val title: String = "",
    showTwoPop: Boolean = false,
    private val btnTextColor: Int = 1,
    private val btnText: String = "",
    private val isBigMoney: Boolean = false,
    private val waiter_url: String? = null,
    private val cancelOnTouch: Boolean = false,
    private val lotteryNumber: Int = -1,
    private val dismissFun: (() -> Unit)? = null,
    private val onClick: ((View, BasePopupView) -> Unit)? = null
) : CenterPopupView(context) {

    var confirmTask: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_make_payment

    override fun onCreate() {
        super.onCreate()
        // Outside taps close the popup only when cancelOnTouch is set; the default false keeps
        // them from closing it.
        popupInfo.dismissOnTouchOutside = cancelOnTouch
        findViewById<TextView>(R.id.tvMoney).text = "+${money}元"
        // Any payType but 0 reads as WeChat.
        findViewById<TextView>(R.id.tvPayType).text = if (payType == 0) "已提现到支付宝" else "已提现到微信"
        // tips is parsed as HTML, so markup in it is rendered rather than shown as text.
        findViewById<TextView>(R.id.tvTips).text = Html.fromHtml(tips)
        findViewById<TextView>(R.id.tvLotteryNum).apply {
            // The default -1 hides this line; 0 still shows it, reading zero draws left.
            visibility = if (lotteryNumber >= 0) VISIBLE else GONE
            text = "今日还可抽奖${lotteryNumber}次"
        }
        findViewById<TextView>(R.id.tvWaiter).apply {
            // The customer-service link needs both a big amount and a non-empty URL.
            visibility = if (isBigMoney && !waiter_url.isNullOrEmpty()) VISIBLE else GONE
            setOnClickListener {
                context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("Url", waiter_url).putExtra("Title", "客服"))
            }
        }
        findViewById<TextView>(R.id.btnConfirm).apply {
            if (btnText.isNotEmpty()) text = btnText
            // -1: a big amount's button, in gold
            setTextColor(if (btnTextColor == -1) Color.parseColor("#FFE27A") else Color.WHITE)
            setOnClickListener {
                // dismiss comes first, so onClick receives a popup that is already closing.
                dismiss()
                onClick?.invoke(it, this@MakePaymentDialog)
                confirmTask?.invoke()
            }
        }
        val adContainer = findViewById<FrameLayout>(R.id.flAd)
        // The banner loads only with a scene title and ads enabled; otherwise its container is
        // hidden. A context that is not an Activity passes null to the loader.
        if (title.isNotEmpty() && AppConfig.instance.isAdEnabled) AdLoader.loadAd(context as? Activity, adContainer, AdParams(title))
        else adContainer.visibility = GONE
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissFun?.invoke()
    }
}
