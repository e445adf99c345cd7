/*
 * Shows a dialog with a grid of withdrawal amounts, the user's balance and the experience still
 * needed, and turns a withdraw tap into one of three outcomes: a web page for the all-money entry,
 * a failure dialog, or an ad followed by a withdraw request. initView binds the click handler,
 * builds the grid and animation and registers the result launcher; initData then asks the view
 * model to load, and createObserver reacts to each published value. selectedIndex is shared by
 * grid taps, the page-data observer and the withdraw click, and is reset to 0 on dismiss. A single
 * fragment is kept in the companion object, and showDialog shows that instance.
 */
package com.brivalio.v.show.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.withdraw.dialog.BaseWithdrawDialogFragment
import com.common.withdraw.tixian.WithdrawInfoBean
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.MoneyBean
import com.garrilix.common.decoration.GridSpacingItemNewDecoration
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.mvvm.ext.setupRecyclerView
import com.lxj.xpopup.XPopup
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.WithdrawItemAdapter
import com.brivalio.v.show.databinding.FragmentWithdrawBinding
import com.brivalio.v.show.ui.dialog.WithdrawFailDialog
import com.brivalio.v.show.ui.dialog.WithdrawUnLoginDialog
import com.brivalio.v.show.viewmodel.WithdrawViewModel
import com.brivalio.v.show.web.WebViewWithdrawActivity
import com.brivalio.video.utils.AdHelper
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.SingleClick
import unnamed.ScreenUtils
import unnamed.EventTracker
import unnamed.JsonUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.ThrottleUtils
import unnamed.UserState

class WithdrawFragment : BaseWithdrawDialogFragment<WithdrawViewModel, FragmentWithdrawBinding>() {

    /**
     * Its data list is what onWithdrawClick, the span lookup and the item listener all index into,
     * so they all read the same list that the page-data observer replaces.
     */
    private val withdrawAdapter by lazy {
        WithdrawItemAdapter()
    }

    /**
     * Set in initView. Both startForResult calls need it, so opening the detail page before
     * initView would throw because the property is lateinit; its callback reloads page data when
     * the page returns.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>

    /**
     * initView sets an instance as the binding's clickHandler, so the layout calls these methods.
     */
    inner class WithdrawClickHandler {
        fun openMoneyDetail() {
            if (!ThrottleUtils.isAllowed()){
                return
            }
            // 打开钱包明细界面
            WebViewWithdrawActivity.start(
                context,
                mViewModel.pageData.value?.moneyDetailUrl ?: "",
                "",
                false
            )
        }

        fun reloadData() {
            // The override of dismissWithResult below also resets selectedIndex to 0.
            dismissWithResult()
        }

        fun onWithdrawClick() {
            // An empty list has no selected entry: the click then does nothing.
            val moneyBean: MoneyBean? = withdrawAdapter.data.getOrNull(selectedIndex)
            val pageBean = mViewModel.pageData.value
            if (!ThrottleUtils.isAllowed() || pageBean == null  || moneyBean == null){
                return
            }
            EventTracker.getInstance().track(AppConfig.appContext, "mywallet_popup_click")
            val isAllMoney = moneyBean.isAllMoney
            // The all-money entry skips the balance and level checks; the launcher reloads data
            // when the page closes.
            if (isAllMoney) { //#all 体现全部的钱,打开钱包详情界面
                WebViewWithdrawActivity.startForResult(
                    context,
                    mViewModel.pageData.value?.withdrawDetailUrl ?: "", "", false, launcher
                )
            } else {
                var money: String
                // userMoney must be non-null here, because the !! throws otherwise.
                val userMoney: Float = pageBean.userMoney!!.toFloat()
                // A missing amount counts as 0, so that entry passes the balance check whenever
                // the balance is not negative.
                val selectMoney = if (moneyBean.money != null) moneyBean.money.toFloat() else 0f
                if (userMoney < selectMoney) { //余额不足
                    val diff = selectMoney - userMoney
                    money = moneyBean.money.toString()
                    // A whole difference drops its decimals and any other keeps two: balance 2 and
                    // amount 5 give 3.0, shown as "3"; balance 0.3 and amount 1 give 0.7, shown as
                    // "0.70".
                    val s = if (diff.toString().endsWith(".0")) {
                        //整数
                        String.format("%.0f", diff)
                    } else {
                        //小数
                        String.format("%.2f", diff)
                    }
                    // Reason 0 is the insufficient-balance case of showWithdrawFailDialog.
                    showWithdrawFailDialog(0, money, "还差${s}元")
                } else { //余额满足
                    val gradeLimits: Int = moneyBean.txTipsVal ?: 0
                    // A null txTipsVal counts as 0, which means no limit.
                    if (gradeLimits > 0) { //等级或者经验（经验扩展）可能受限 ...
                        // A null type defaults to 2, and every type except 3 is handled as a level
                        // limit.
                        val gradeLimitType: Int = moneyBean.txTipsType ?: 2
                        if (gradeLimitType != 3) { //等级提现受限，弹出等级不足挽留弹窗
                            showWithdrawFailDialog(2, moneyBean.money.toString(), "还差${gradeLimits}级")
                        } else { //经验值提现受限，弹出经验值不足弹窗
                            showWithdrawFailDialog(1, moneyBean.money.toString(), "还差${gradeLimits}经验值")
                        }
                    } else { //正常提现
                        // This is the only path from the button that reaches a withdraw request.
                        requestAdThenWithdraw(moneyBean)
                    }
                }
            }
        }
    }

    /**
     * An index into withdrawAdapter.data. The page-data observer keeps it when that entry still
     * exists and has a status other than 1.
     */
    private var selectedIndex = 0

    private fun initRecycler() {
        // The grid has four columns, and the span lookup below depends on that count.
        val gridLayoutManager = GridLayoutManager(context, 4)
        mDatabind.recycler.setupRecyclerView(gridLayoutManager, withdrawAdapter, false)
        mDatabind.recycler.addItemDecoration(GridSpacingItemNewDecoration(4, ScreenUtils.dpToPx(activity, 8f), ScreenUtils.dpToPx(activity, 10f), false))
        // 最后一项占两列
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Only the last entry takes two columns. With 7 entries the second row holds 1 + 1
                // + 2 columns, which fills all four.
                return if (position == withdrawAdapter.data.size - 1) {
                    2
                } else 1
            }
        }
        //item点击事件
        withdrawAdapter.apply {
            setOnItemClickListener(object : OnItemClickListener {
                @SingleClick
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // An entry with status 1 can't be chosen: the index and the highlight stay.
                    val moneyBean = withdrawAdapter.data[position]
                    if (moneyBean.status != 1) {
                        selectedIndex = position
                        mViewModel.selectMoney(moneyBean)
                        // Every flag is cleared first, so only the tapped entry stays highlighted.
                        for (bean in withdrawAdapter.data) {
                            bean.select = false
                        }
                        moneyBean.select = true
                        //刷新界面
                        withdrawAdapter.notifyDataSetChanged()
                        // Tapping the all-money entry also opens its page at once, without waiting
                        // for the withdraw button.
                        if (moneyBean.isAllMoney && ThrottleUtils.isAllowed()) {
                            WebViewWithdrawActivity.startForResult(
                                this@apply.context,
                                mViewModel.pageData.value?.withdrawDetailUrl ?: "", "", false, launcher
                            )
                        }
                    }
                }
            })
        }
    }

    private var animationSet: AnimationSet? = null

    private fun initAnimations() {
        //加速动画
        val animSpeedUpIn = AnimationUtils.loadAnimation(activity, R.anim.anim_speed_up_in)
        val animSpeedUpOut = AnimationUtils.loadAnimation(activity, R.anim.anim_speed_up_out)
        // Passing true makes both loaded animations share the set's interpolator. Their timing
        // comes from the two animation resources.
        animationSet = AnimationSet(true)
        animationSet?.addAnimation(animSpeedUpIn)
        animationSet?.addAnimation(animSpeedUpOut)
        animationSet?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // The result panel is shown only while the animation runs, and it hides again when
                // the set ends.
                mDatabind.resultLayout.llResult.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    companion object {
        /**
         * getInstance creates this on the first call and returns the same fragment on every later
         * call.
         */
        private var instance: WithdrawFragment? = null
        private var TAG = "WithdrawFragment"

        @JvmStatic
        fun getInstance(): WithdrawFragment {
            if (instance == null) {
                WithdrawFragment().run {
                    instance = this
                }
            }
            return instance!!
        }
    }

    /**
     * 展示广告后提交提现
     */
    fun requestAdThenWithdraw(selectMoneyBean: MoneyBean) {
        // The failure and success callbacks both call submitWithdraw, so the ad's outcome never
        // stops the withdrawal.
        AdHelper.showAd(
            requireActivity(), "我的钱包弹窗立即提现", isCheckAuditing = true,
            adListener = object : AdHelper.AdListener {
                override fun onFail(errorCode: Int, errorMsg: String) {
                    submitWithdraw(selectMoneyBean)
                }

                override fun onSuccess(ecpm: String?) {
                    submitWithdraw(selectMoneyBean)
                }
            }
        )
    }

    // 提交提现
    fun submitWithdraw(selectMoneyBean: MoneyBean) {
        //请求提现， selectMoneyBean
        val info: WithdrawInfoBean =
            JsonUtils.fromJson(
                JsonUtils.toJson(selectMoneyBean.tixian),
                WithdrawInfoBean::class.java
            )
        mViewModel.withdraw(info)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_withdraw
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        mDatabind.clickHandler = WithdrawClickHandler()

        initRecycler()
        initAnimations()
        // Registered here so that the launcher exists before any grid tap or withdraw click can
        // start the detail page.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            mViewModel.refreshData()
        }

        EventTracker.getInstance().track(AppConfig.appContext, "mywallet_popup_jiasu_show")
        // The level-gap text and its background are shown only to logged-in users.
        if (UserState.isLogin()) {
            mDatabind.levelDiffTv.visible()
            mDatabind.levelDiffBgIv.visible()
        } else {
            mDatabind.levelDiffTv.gone()
            mDatabind.levelDiffBgIv.gone()
        }

    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.pageData.observe(this) {
            // When moneyList is null or empty, the grid is only emptied here and setList is not
            // called again.
            withdrawAdapter.setList(null)
            if (!it.moneyList.isNullOrEmpty()) {
                //显示上次选中的位置
                val target: MoneyBean? = it.moneyList.getOrNull(selectedIndex)
                // 上次选中的金额不可用或已不在列表中时，改选第一个可用的金额
                if (target == null || target.status == 1) {
                    // If every entry has status 1, no entry gets selected and selectedIndex is
                    // left unchanged.
                    for (index in 0 until it.moneyList.size) {
                        val bean = it.moneyList[index]
                        if (bean.status != 1) {
                            selectedIndex = index
                            // The flag is set before setList, so the adapter draws the highlight
                            // as soon as the list arrives.
                            bean.select = true
                            mViewModel.selectMoney(bean)
                            break
                        }
                    }
                } else {
                    // 默认选中
                    target.select = true
                    mViewModel.selectMoney(target)
                }

               withdrawAdapter.setList(it.moneyList)
            }
            // The balance text is updated even when the list is empty.
            mDatabind.tvUserMoney.text = it.userMoney.toString()

            //设置升级还需的经验值
            var expNeeded: Int = it.upgradeExp
            // With upgradeExp 500 and userExp 120 this shows 380. If userExp already reaches
            // upgradeExp, 0 is shown.
            if (it.userExp != 0) {
                expNeeded = (expNeeded - it.userExp).coerceAtLeast(0)
            }
            // When userExp is 0 the subtraction is skipped and the full upgradeExp is shown. The
            // font tags color only the number red.
            mDatabind.levelDiffTv.text = Html.fromHtml("<font color=\"#2B2B2B\">到达等级提现,升级还需</font><font color=\"#E20000\">$expNeeded</font><font color=\"#2B2B2B\">经验值</font>")
            mDatabind.tvActTips.text = it.actTips
        }


        // Shows the reward panel with the amount and, for logged-in users, the experience. It
        // starts the animation set, whose end listener hides the panel again.
        mViewModel.redAndExpData.observe(this) {
            if (!UserState.isLogin()) {
                mDatabind.resultLayout.tvExpNum.gone()
                mDatabind.resultLayout.ivLightning.gone()
            } else {
                mDatabind.resultLayout.tvExpNum.visible()
                mDatabind.resultLayout.ivLightning.visible()
            }
            mDatabind.resultLayout.tvMoneyNum.text = it.money.toString() + "元"
            mDatabind.resultLayout.tvExpNum.text = it.exp.toString() + "经验"
            mDatabind.resultLayout.llResult.startAnimation(animationSet)
            mDatabind.resultLayout.llResult.visibility = View.VISIBLE
        }
        mViewModel.messageData.observe(this) {
            mViewModel.showMessage(it)
        }

        // Only a true value opens the login dialog, and false is ignored.
        mViewModel.loginRequired.observe(this) {
            if (it) {
                showUnLoginDialog(1)
            }
        }

        // 提现结果返回后刷新数据
        mViewModel.withdrawResult.observe(this) {
            // Every withdraw result, whatever its content, reloads the page data.
            mViewModel.refreshData()
        }

    }

    /**
     * pageId is passed to the dialog unchanged. A callback code of 1 reloads the data after login,
     * and any other code does nothing.
     */
    private fun showUnLoginDialog(pageId: Int) {
        activity?.let {
            XPopup.Builder(it)
                .asCustom(
                    WithdrawUnLoginDialog(it, pageId) { code ->
                        if (code == 1) {
                            mViewModel.refreshAfterLogin()
                        }
                    },
                ).show()
        }
    }

    /**
     * Shows the companion's instance rather than necessarily this object, and does nothing when
     * the manager is null.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) return
        instance?.show(fragmentManager, TAG)
        dialog?.show()
    }

    override fun isDismissBlocked(): Boolean {
        // Always reports dismissal as blocked, and the base class acts on this flag.
        return true
    }

    override fun dismissWithResult(result: Any?) {
        super.dismissWithResult(result)
        // The next time the dialog opens, selection starts from the first entry, and the observer
        // moves it to the first selectable entry if needed.
        selectedIndex = 0
        Log.e("ralrolio", "onDismiss----")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        super.initData()
        mViewModel.refreshData()
    }

    override fun onDetach() {
        super.onDetach()
        // Stops any animation on ivAnim and clears the view model's state when the fragment leaves
        // its activity.
        mDatabind.ivAnim.clearAnimation()
        mViewModel.clear()
    }

    /**
     * @param reason  0 余额不足，1 经验限制，2 等级不足
     */
    fun showWithdrawFailDialog(reason: Int, money: String, diff: String) {

        // Without an attached activity no dialog is shown. Confirming in the failure dialog opens
        // a transition dialog, and that dialog then requests a reward ad.
        activity?.let {
            XPopup.Builder(it)
                .asCustom(
                    WithdrawFailDialog(it, reason, money, diff) {
                        ADTransitionDialog.show(activity) {
                            mViewModel.requestRewardAd(requireActivity(), 20094)
                        }
                    },
                ).show()
        }
    }
}
