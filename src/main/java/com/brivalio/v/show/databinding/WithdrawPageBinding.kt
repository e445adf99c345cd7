/*
 * The base binding for the withdraw pages. It finds the shared views and wires the view model's
 * texts and selection states when vm is assigned. It also opens the rules page on demand, and lets
 * subclasses add observers in bindModel and route clicks through onClicks.
 */
package com.brivalio.v.show.databinding

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.viewmodel.RedPaperViewModel
import com.garrilix.common.webview.WebViewActivity

/** The withdraw pages' shared views (layout_withdraw_page) showing their RedPaperViewModel. */
abstract class WithdrawPageBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val rvRedPaper: RecyclerView = root.findViewById(R.id.rv_red_paper)
    protected val tvTitle: TextView = root.findViewById(R.id.tv_title)
    protected val tvRewardTip: View = root.findViewById(R.id.tv_reward_tip)
    val tvRate: TextView = root.findViewById(R.id.tv_rate)
    val tvWechat: View = root.findViewById(R.id.tv_wechat)
    val tvAlipay: View = root.findViewById(R.id.tv_alipay)
    val btnWithdraw: TextView = root.findViewById(R.id.btn_withdraw)
    private val tvEquivalent: TextView = root.findViewById(R.id.tv_equivalent)
    private val tvToday: TextView = root.findViewById(R.id.tv_today)
    private val tvRule: View = root.findViewById(R.id.tv_rule)

    init {
        // Alipay starts selected so that one method is marked before wechatWithdraw first emits.
        tvAlipay.isSelected = true
    }

    var vm: RedPaperViewModel? = null
        set(value) {
            field = value
            // lifecycleOwner must be set before vm; otherwise the model is stored and nothing is
            // observed.
            val owner = lifecycleOwner ?: return
            value ?: return
            value.rateText.observe(owner) { tvRate.text = it }
            value.equivalentText.observe(owner) { tvEquivalent.text = it }
            value.todayWithdrawText.observe(owner) { tvToday.text = it }
            value.actionText.observe(owner) { btnWithdraw.text = it }
            value.titleText.observe(owner) { tvTitle.text = it }
            value.wechatWithdraw.observe(owner) {
                // Exactly one method is selected: true marks WeChat, while false or null marks
                // Alipay.
                tvWechat.isSelected = it == true
                tvAlipay.isSelected = it != true
            }
            // Only an explicit false disables WeChat; null keeps it enabled.
            value.moneyEnough.observe(owner) { tvWechat.isEnabled = it != false }
            tvRule.setOnClickListener {
                // The gold rule link takes precedence over ybRuleUrl; with neither set, the tap
                // does nothing.
                val url = value.goldRuleUrl.value ?: value.ybRuleUrl.value ?: return@setOnClickListener
                root.context.startActivity(Intent(root.context, WebViewActivity::class.java).putExtra("Url", url)
                    .putExtra("Title", root.context.getString(R.string.withdraw_rule)))
            }
            // Runs after the shared observers, so a subclass's additions come last.
            bindModel(owner, value)
        }

    protected open fun bindModel(owner: LifecycleOwner, vm: RedPaperViewModel) {}

    /**
     * Replaces the three listeners; subclasses call it from their click setters.
     */
    protected fun onClicks(wechat: () -> Unit, alipay: () -> Unit, withdraw: () -> Unit) {
        tvWechat.setOnClickListener { wechat() }
        tvAlipay.setOnClickListener { alipay() }
        btnWithdraw.setOnClickListener { withdraw() }
    }
}
