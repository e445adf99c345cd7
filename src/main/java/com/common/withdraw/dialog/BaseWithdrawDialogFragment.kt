/*
 * Base full-screen DialogFragment for withdrawal steps that uses data binding and a view model of
 * type VM. onViewCreated creates the view model and then runs initView, createObserver and
 * initData in that order. initView registers with EventBus, attaches the view model to the
 * activity and registers the permission launcher, and the observers turn view-model events into
 * popups, permission requests or interstitial ads. After a ContinueEvent reports that an ad has
 * closed, the withdrawal resumes. Each resume can schedule network-state observation once per
 * view, after lazyLoadTime, and dismissal through either dismiss or dismissWithResult notifies the
 * dismiss listener.
 */
package com.common.withdraw.dialog

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.common.withdraw.R
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.bean.WithdrawResult
import com.garrilix.common.dialog.VerifyDialog
import com.garrilix.common.event.ContinueEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdCallback
import unnamed.AdRequest
import unnamed.AdSwitchConfig
import unnamed.DismissListener
import unnamed.PermissionRequest

/******
 * 提现弹窗基类
 */
abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> :
    DialogFragment() {

    /**
     * Both are lateinit: mViewModel is set in onViewCreated and mDatabind in onCreateView, and
     * reading either earlier throws.
     */
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    /**
     * Runs the delayed network-observation task; onDestroy clears its queue so that task cannot
     * fire after destruction.
     */
    private val handler = Handler()
    /**
     * Stays true until observeNetworkState has registered, and onViewCreated sets it back to true
     * so a recreated view schedules registration again.
     */
    private var lazyLoadPending: Boolean = true
    private var dismissListener: DismissListener? = null

    /**
     * When this returns true, onDismiss skips the superclass dismissal handling; subclasses may
     * override it.
     */
    open fun isDismissBlocked(): Boolean = dismissBlocked

    // 弹窗位置，默认居中
    private var gravity = Gravity.CENTER
    private var dismissResult: Any? = null
    private var dismissBlocked: Boolean = false

    /** 布局 */
    abstract fun layoutId(): Int

    /**
     * Fetched on the first showInterstitialAd call and reused by later calls.
     */
    private var adPresenter: BestInterFullRewardAdPresenter? = null
    /**
     * Registered in initView; authPermission launches it, so a subclass overriding initView must
     * call super first.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * 初始化数据
     */
    open fun initData() {}

    /**
     * 创建观察者
     */
    open fun createObserver() {
        Log.e("xiaoming", "base-createObserver")

        mViewModel.payBindType.observe(this) {
            Log.e("xiaoming", "base-收到事件")
            showPayBindDialog(it)
        }

        // If withdrawInfo is non-null and isBig, the verify dialog opens, and its button later
        // calls confirmVerify; otherwise confirmVerify runs at once. A null bigVerifyContent
        // becomes an empty string, which makes showVerifyDialog fall back to its default text.
        mViewModel.bigVerifyCheck.observe(this) {
            val info = mViewModel.withdrawInfo()
            if (info != null && info.isBig()) {
                showVerifyDialog(mViewModel.withdrawInfo()?.bigVerifyContent ?: "")
            } else {
                mViewModel.confirmVerify()
            }
        }

        mViewModel.authPermissionRequest.observe(this) {
            authPermission()
        }

        mViewModel.ignoredEvent.observe(this) {

        }

        mViewModel.requestAd.observe(this) {
            showInterstitialAd(requireActivity(), 999)
        }

        //提现成功
        mViewModel.withdrawSuccess.observe(this) {
            Log.e("xiaoming", "successDialogType:${mViewModel.successDialogType()}")
            // Only type 0 opens the success popup here, and any other value shows nothing from
            // this observer.
            if (mViewModel.successDialogType() == 0) {
                showWithdrawPageSuccessDialog(it)
            }

        }

    }

    /**
     * 默认STYLE
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog and its window already exist at this point, and requestFeature inside
        // setupWindow has to precede setting the window content.
        setupWindow()
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // Lets LiveData expressions in the layout update under this fragment's lifecycle.
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView; the isRegistered check there lets a recreated
        // view register again.
        EventBus.getDefault().unregister(this)
    }

    override fun dismiss() {
        // Notifies the listener before the superclass work; dismissWithResult uses
        // dismissAllowingStateLoss instead, which does not route through this method, so each path
        // notifies once.
        notifyDismissListener()
        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!isDismissBlocked()) {
            super.onDismiss(dialog)
        }
    }

    /**
     *  1、onResume 中判断  STARTED 状态，保证视图已经创建好，fragment 可见
     *  2、 lazyLoadPending 懒加载处理， 保证数据仅仅加载一次
     */
    override fun onResume() {
        super.onResume()
        onVisible()
    }

    private fun onVisible() {
        // During onResume the lifecycle still reports STARTED, so this check passes on every
        // resume, and lazyLoadPending limits registration to one per view. With the default,
        // registration happens 300 ms after the first resume.
        if (lifecycle.currentState == Lifecycle.State.STARTED && lazyLoadPending) {
            // 延迟加载
            handler.postDelayed({ observeNetworkState(this) }, lazyLoadTime())
        }
    }

    private fun notifyDismissListener() {
        dismissListener?.onDismissed()
    }

    private fun showPayBindDialog(type: Int) {
        activity?.let {
            val builder = XPopup.Builder(it)
            val confirmPopup: BasePopupView = PayBindDialog(it, type, {
                // The popup reports 2 for confirm; every other value is treated as cancel.
                when (it) {
                    2 -> {
                        mViewModel.bindConfirm()
                    }
                    else -> {
                        mViewModel.bindCancel()

                    }
                }
            })
            builder.asCustom(confirmPopup)
            confirmPopup.show()
        }

    }

    private fun setupWindow() {
        val dialog = dialog
        val window = dialog?.window
        // Without an activity or a window, the dialog keeps its default window settings.
        if (activity == null || window == null) return
        // The dialog closes neither on an outside touch nor on the back key, so only code can
        // dismiss it.
        dialog?.setCanceledOnTouchOutside(false) //点击窗口外区域窗口不消失
        dialog?.setCancelable(false)

        val layoutParams = window.attributes
        layoutParams.gravity = gravity
        window.run {
            requestFeature(Window.FEATURE_NO_TITLE) // 无 Title
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) // 去遮罩

            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            decorView.setBackgroundColor(Color.TRANSPARENT) // 背景色透明
            setDimAmount(0.82f) // 背景透明度
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT) // 横向、竖向
            // The same size is written into the attributes copy, then assigned back so that the
            // width, height and gravity all take effect together.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = layoutParams

        }
    }

    @PermissionRequest(permissions = [Manifest.permission.READ_PHONE_STATE])
    private fun authPermission() {
        // When the permission is missing, the request launches and this method returns; the
        // launcher callback in initView then calls authorize, whatever the result map holds. If
        // the permission is already granted, authorize runs directly.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return permissionLauncher.launch(arrayOf(Manifest.permission.READ_PHONE_STATE))
        }
        Log.e("xiaoming", "授权成功---")
        mViewModel.authorize()
    }

    private fun createViewModel(): VM {
        // The view model is scoped to this fragment, so it survives configuration changes only as
        // long as the fragment does.
        return ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoadPending = true
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /**
     * 观察网络状态
     * @param netState NetState
     */
    open fun onNetworkStateChanged(netState: NetState) {

    }

    /**
     * 界面未销毁时开始观察网络状态
     * @param baseFragment 当前页面
     */
    private fun observeNetworkState(baseFragment: BaseWithdrawDialogFragment<*, *>) {
        // Skips registration if the host is gone or the fragment is no longer attached.
        if (baseFragment.isFragmentDestroy()) return

        NetworkStateManager.instance.mNetworkStateCallback.observeInFragment(baseFragment) {
            // Any value delivered before the flag is cleared below, including one during
            // registration itself, is ignored.
            if (!lazyLoadPending)
                onNetworkStateChanged(it)
        }
        lazyLoadPending = false
    }

    /**
     * 创建视图初始化
     */
    open fun initView(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so this check keeps repeated
        // initView calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attach(requireActivity())

        // The Activity Result API requires registration before the fragment reaches STARTED, and
        // calling it from onViewCreated satisfies that.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            mViewModel.authorize()
        }

    }

    /**
     * 继续提现事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: ContinueEvent?) {
        // AD_CLOSED: the ad put up before a step has closed. Continue types other than START and
        // FINISH are ignored.
        if (event?.code == ContinueEvent.AD_CLOSED) {

            when (mViewModel.continueType()) {
                WithdrawBaseViewModel.START -> {
                    mViewModel.startWithdraw(mViewModel.withdrawInfo())
                }
                WithdrawBaseViewModel.FINISH -> {
                    mViewModel.finishWithdraw(mViewModel.withdrawInfo())
                }

            }

        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removes this instance from any earlier transaction before adding it again. If either
            // step throws, for example on a commit after state is saved, the trace is printed and
            // the dialog is not shown.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载延迟时间，默认 300毫秒
     * @return Long
     */
    open fun lazyLoadTime() = 300L

    open fun isFragmentDestroy(): Boolean {
        // Reports true when the activity is missing, finishing or destroyed, or when this fragment
        // is not added or is detached.
        return activity == null ||
                activity?.isFinishing == true ||
                activity?.isDestroyed == true ||
                isAdded == false ||
                isDetached
    }

    open fun showVerifyDialog(verifyContent: String) {
        val dialog = VerifyDialog(activity, true)
        dialog.setCanceledOnTouchOutside(true)
        val verifyView = View.inflate(activity, R.layout.dialog_withdraw_verify_common, null)
        val verifyContentTv = verifyView.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = verifyView.findViewById<TextView>(R.id.verify_btn)
        val closeIv = verifyView.findViewById<ImageView>(R.id.closeIv)

        // An empty verifyContent falls back to the text in AdSwitchConfig.instance.yzsm; both
        // paths render as HTML.
        if (TextUtils.isEmpty(verifyContent)) {
            verifyContentTv.text = Html.fromHtml(AdSwitchConfig.instance.yzsm)
        } else {
            verifyContentTv.text = Html.fromHtml(verifyContent)
        }

        // Only this button continues the flow; the close icon just dismisses the dialog, and no
        // confirmVerify call follows.
        verifyBtn.setOnClickListener {
            dialog.dismiss()
            mViewModel.confirmVerify()
        }

        closeIv.setOnClickListener { dialog.dismiss() }
        dialog.setView(verifyView)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    open fun showWithdrawPageSuccessDialog(result: WithdrawResult) {
        val isBigMoney = result.isIs_big
        // Passes -1 for a big withdrawal and 1 otherwise on to MakePaymentDialog.
        val btnTextColor = if (isBigMoney) -1 else 1

        val builder = XPopup.Builder(activity)
        // The shadow colour carries its alpha in the leading cc byte.
        builder.shadowBgColor(Color.parseColor("#cc000000"))
        val popup: BasePopupView = MakePaymentDialog(
            requireContext(),
            result.money.toString(),
            result.payType,
            result.withdraw_tips2,
            title = "提现成功弹窗底部",
            showTwoPop = true,
            btnTextColor = btnTextColor,
            btnText = result.detx_btn_text ?: "",
            isBigMoney = isBigMoney,
            waiter_url = result.waiter_url
        ) { originView, popupView ->
        }
        builder.asCustom(popup)
        popup.show()

    }

    /**
     * The result is stored before the listener is notified, so a listener that reads it sees the
     * new value. dismissAllowingStateLoss does not throw when state is already saved, and any
     * other exception is printed.
     */
    open fun dismissWithResult(result: Any? = null) {
        dismissResult = result
        notifyDismissListener()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    fun showInterstitialAd(activity: Activity, position: Int) {
        if (adPresenter == null) {
            adPresenter = BestInterFullRewardAdPresenter.get(activity)
        }
        // The request is rebuilt on every call, while the presenter is reused; the callback is
        // wrapped around this request.
        val adRequest = AdRequest(activity, 5000)
        adRequest.setPosition(position, "", "")
        adRequest.setListener(null)
        adPresenter?.load(activity, adRequest.params(), AdCallback(adRequest))
    }
}
