/*
 * Sells VIP at a given price: the buy button creates an order on the backend and pays it through
 * the Alipay SDK, and the close icon only dismisses. Clicks go through AspectExecutor, with a join
 * point, to the companion onClick, which chooses pay or dismiss by view id. Payment runs on its
 * own thread and its outcome is posted back to the main thread. There the dialog closes on
 * success, or shows a toast and stays open, and the callback hears the result either way.
 */
package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.AspectExecutor
import unnamed.MainHandlerHolder
import unnamed.ToastMessenger

/** The VIP offer: buy pays [price] yuan through Alipay (callback true once paid), close just closes. */
class VipRechargeDialog2(
    private val activity: Activity,
    private val price: String,
    private val callback: (popupView: VipRechargeDialog2, paid: Boolean) -> Unit
) : CenterPopupView(activity), View.OnClickListener {

    override fun getImplLayoutId(): Int = R.layout.dialog_vip_recharge2

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.tvPrice).text = "¥$price"
        popupImplView.findViewById<View>(R.id.btn).setOnClickListener(this)
        popupImplView.findViewById<View>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        AspectExecutor.instance().execute(
            VipRechargeDialog2ClickClosure(arrayOf(this, v, Factory.makeJP(onClickJoinPoint, this, this, v)))
                .linkClosureAndJoinPoint(69648)
        )
    }

    /** Orders on the backend, then has the Alipay app pay the order. */
    private fun pay() = RequestManager().createVipOrder(price, RequestManagerFailKT({ order ->
        Thread {
            // payV2 blocks, so it runs on a new thread; a null order is passed as an empty string,
            // and only a resultStatus of "9000" counts as paid.
            val paid = PayTask(activity).payV2(order.orEmpty(), true)["resultStatus"] == "9000"
            MainHandlerHolder.post {
                if (paid) dismiss() else ToastMessenger.show("支付未完成")
                // Called for both outcomes: true after the dialog is dismissed, false while it is
                // still open.
                callback(this, paid)
            }
        }.start()
    }, { ToastMessenger.show(it.msg) }))

    companion object {
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("VipRechargeDialog2.kt", VipRechargeDialog2::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick",
                "com.brivalio.v.show.ui.dialog.VipRechargeDialog2", "android.view.View", "v", "", "void"), 33)
        }

        @JvmStatic
        fun onClick(dialog: VipRechargeDialog2, view: View, joinPoint: JoinPoint) {
            // Any other view id does nothing.
            when (view.id) {
                R.id.btn -> dialog.pay()
                R.id.ivClose -> dialog.dismiss()
            }
        }
    }
}
