/*
 * Builds a drama home screen that shows category tabs over a pager, a watch-history strip and
 * floating reward views. initData asks the view model for categories, and the fenleiBean observer
 * refills dramaFenleiList. Both the tab navigator and the pager adapter read that list.
 * updateFenleiList relies on commonNavigator and categoryPagerAdapter, which initView's helpers
 * assign; an update arriving before them would fail on an uninitialized lateinit. The lottery
 * view's progress requests go through requestRewardExpAndMoney, whose success updates the withdraw
 * view and may show a level upgrade and advance lottery progress.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.bytedance.sdk.djx.model.DJXDrama
import com.garrilix.common.bean.ActiveReportingBean
import com.garrilix.common.bean.GetUserRewardExpAndMoneyBean
import com.garrilix.common.bean.drama.DramaFenleiBean
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.brivalio.v.show.databinding.FragmentCsjdramaVideoBinding
import com.brivalio.v.show.ui.fragment.csjdrama.search.CsjDramaSearchFragment
import com.brivalio.v.show.ui.fragment.holder.ExpTipHolder
import com.brivalio.v.show.ui.fragment.holder.StartFlowHolder
import com.brivalio.v.show.ui.view.DramaHistoryRecycerView
import com.brivalio.v.show.ui.view.GoldenEggView
import com.brivalio.v.show.ui.view.JLCirclePagerTitleView
import com.brivalio.v.show.ui.view.JLWrapPagerIndicator
import com.brivalio.v.show.ui.view.LevelUpgradeAccFloatView
import com.brivalio.v.show.ui.view.WxNineLotteryAccFloatView
import com.brivalio.video.utils.AdHelper
import com.brivalio.video.utils.VideoShowUtil
import com.brivalio.video.utils.bindPager
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import unnamed.AdSwitchConfig
import unnamed.SingleClick
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import unnamed.ScreenUtils
import unnamed.JsonUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import unnamed.MainHandlerHolder
import unnamed.EventTracker
import unnamed.ToastMessenger

class CsjDramaVideoFragment : BaseDbFragment<CsjDramaVideoViewModel, FragmentCsjdramaVideoBinding>() {
    private var startFlowHolder: StartFlowHolder? = null
    private var expTipHolder: ExpTipHolder? = null
    /**
     * Kept as one Runnable instance so onDestroyView can pass the same object to removeCallbacks;
     * a fresh lambda there would not match the posted one.
     */
    private val floatTipTask = Runnable { showFloatTip() }

    /**
     * Assigned in registerResultLauncher and used by openDramaDetail and openHistory; its result
     * callback does nothing.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * The navigator adapter reads this list on every call, and the pager adapter is handed it
     * through setData. updateFenleiList mutates it in place rather than replacing it.
     */
    val dramaFenleiList = ArrayList<DramaFenleiBean.Fenlei>()
    lateinit var commonNavigator: CommonNavigator

    lateinit var categoryPagerAdapter: CsjDramaClassifyHomeFragmentPageAdapter

    private val tag = "CsjDramaVideoFragment"

    /**
     * Observers use viewLifecycleOwner, so they stop when the view is destroyed and are added
     * again for a new view.
     */
    override fun createObserver() {
        super.createObserver()
        mViewModel.historyList.observe(viewLifecycleOwner) { data ->
            onDramaHistoryChanged(data)
        }

      mViewModel.fenleiBean.observe(viewLifecycleOwner){updateFenleiList(it)}

    }

    override fun initData() {
        super.initData()
        // The answer is not returned here; it arrives through the fenleiBean LiveData observed in
        // createObserver.
        mViewModel.requestFenleiList()
    }


    /**
     * 初始化控件
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Both floating views are given the same container to draw their floating parts into.
        mDatabind.withlevelView.setFloatViewContainer(mDatabind.floatViewContainer)
        mDatabind.wxNineLotteryView.setFloatViewContainer(mDatabind.floatViewContainer)
        initPagerAdapter()
        initIndicator()
        registerResultLauncher()
        initClickListeners()
        mDatabind.withlevelView.bindLifecycle(this)
        mDatabind.levelUpgradeView.bindLifecycle(this)
        mDatabind.goldenEggView.attachJLWithdrawLevelView(mDatabind.withlevelView)
        // Any level upgrade refreshes the withdraw view; the level arguments are not used here.
        mDatabind.levelUpgradeView.setOnListener(object : LevelUpgradeAccFloatView.OnLevelUpgradeListener {
            override fun onUpgrade(newLevel: String, nextLevel: String, nextLevelTx: String) {
                mDatabind.withlevelView.refresh()
            }
        })
        mDatabind.wxNineLotteryView.bindLifecycle(this)

        // Unlike expTipHolder, a new StartFlowHolder is created and started on every view setup.
        // When its flow finishes, the new-user red packet check runs.
        startFlowHolder = StartFlowHolder(this)
        startFlowHolder?.start()

        // One holder for the fragment's life: a recreated view does not add a second one.
        if (expTipHolder == null) expTipHolder = ExpTipHolder(this)

        //9宫格广告奖励
        mDatabind.wxNineLotteryView.setOnRequestAddProgressListener(
            object : WxNineLotteryAccFloatView.OnRequestAddProgressListener {
                override fun onRequestAddProgress(ecpm: String) {
                    // Passing "1" as chasingDrama makes the success path also call addProgress on
                    // the lottery view, because the value is not empty.
                    requestRewardExpAndMoney(ecpm, "1")
                }
            })

        startFlowHolder?.setOnFinishListener {
            showNewUserRedPacket()
        }
        GoldenEggView.refresh()
        // The ad tip is shown 2 seconds after the view is set up, unless the view is gone by then.
        MainHandlerHolder.handler.postDelayed(floatTipTask, 2000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending tip if the view is destroyed within the 2 seconds, so showFloatTip
        // does not run for a dead view.
        MainHandlerHolder.handler.removeCallbacks(floatTipTask)
    }


    private fun updateFenleiList(fenleiBean: DramaFenleiBean?) {
        // Cleared before the null checks, so a null bean or a null fenlei_list leaves zero tabs
        // rather than the old ones.
        dramaFenleiList.clear()
        fenleiBean?.let { bean ->
            bean.fenlei_list?.let {
                dramaFenleiList.addAll(it)
            }
        }
        // Both adapters are notified after the list is refilled so tabs and pages stay the same
        // length.
        commonNavigator.notifyDataSetChanged()
        categoryPagerAdapter.notifyDataSetChanged()
    }

    private fun onDramaHistoryChanged(list: MutableList<DJXDrama>?) {
        val historyLayout = mDatabind.layoutDramaHeader.historyLayout
        // Only a non-null empty list hides the layout; a null list makes it visible and skips
        // setList, keeping whatever the history view last showed. For example, an empty list hides
        // the layout and still passes an empty copy to setList.
        if (list?.isEmpty() == true) {
            historyLayout?.gone()
        } else {
            historyLayout?.visible()
        }
        list?.let {
            // toList hands the view a snapshot, so later changes to the LiveData's mutable list do
            // not reach the view directly.
            mDatabind.layoutDramaHeader.dramaHistoryView?.setList(list.toList())
        }
    }


    override fun onResume() {
        super.onResume()
        // User info is refreshed and the show event tracked on every resume, not only the first.
        mViewModel.refreshUserInfo()
        EventTracker.getInstance().track(requireContext(), "juchang_show")
    }


    private fun registerResultLauncher() {
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    }

    private fun initPagerAdapter() {
        categoryPagerAdapter = CsjDramaClassifyHomeFragmentPageAdapter(this)
        categoryPagerAdapter.setData(dramaFenleiList)
        // Keeps up to 7 pages on each side of the current one alive, so switching between nearby
        // categories does not rebuild them.
        mDatabind.viewPager.offscreenPageLimit = 7
        mDatabind.viewPager.adapter = categoryPagerAdapter
    }

    private fun initIndicator() {
        commonNavigator = CommonNavigator(context)


        val adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count follows the live list size, so notifyDataSetChanged after
                // updateFenleiList yields the new number of tabs.
                return dramaFenleiList.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val titleView = JLCirclePagerTitleView(context)
                val tabData = dramaFenleiList[index]
                titleView.text = tabData.name

                titleView.setNormalColor(Color.parseColor("#666666"))
                titleView.setSelectedColor(Color.parseColor("#FFFFFF"))
                titleView.textSize = 16f

                titleView.setOnClickListener(object : View.OnClickListener {
                    @SingleClick
                    override fun onClick(view: View) {
                        // Tapping tab N selects pager page N; bindPager keeps the indicator in
                        // step when paging by swipe.
                        mDatabind.viewPager.currentItem = index
                    }
                })
                return titleView
            }

            override fun getIndicator(
                context: Context
            ): IPagerIndicator {
                val indicator = JLWrapPagerIndicator(context)
                indicator.setFillColor(Color.parseColor("#FE8934"))
                return indicator
            }
        }

        commonNavigator.adapter = adapter
        // 10dp of horizontal padding on both ends of the tab strip, converted to pixels for the
        // current screen.
        val padding = ScreenUtils.dpToPx(requireContext(), 10f)
        commonNavigator.setPadding(padding, 0, padding, 0)

        // Set the CommonNavigator to the MagicIndicator
        mDatabind.magicIndicator.navigator = commonNavigator
        mDatabind.magicIndicator.bindPager(mDatabind.viewPager)
        // Looks up the library's internal scroll view by its resource id; every use below is
        // null-safe if it is not found.
        val horizontalScrollView =
            commonNavigator.findViewById<HorizontalScrollView>(net.lucode.hackware.magicindicator.R.id.scroll_view)
        horizontalScrollView?.let {
            // With nested scrolling off, scrolling the tab strip does not start nested scrolls in
            // the parent layouts.
            it.setNestedScrollingEnabled(false)
        }
        horizontalScrollView?.setOnScrollChangeListener { view, x, y, oldX, oldY ->

            horizontalScrollView?.let {
                // Only logs whether the strip is scrolled to its end; nothing else reacts to the
                // scroll.
                val atBottom = VideoShowUtil.isScrolledToEnd(it)
                Log.d(tag, "onScrollChange() called scrollBottom =$atBottom")
            }

        }
    }

    private fun initClickListeners() {
        mDatabind.layoutDramaHeader.searchView.setOnClickListener { openSearch(it) }
        mDatabind.layoutDramaHeader.dramaHistoryView?.apply {
            setOnItemPlayListener(object : DramaHistoryRecycerView.OnItemPlayListener {
                override fun onItemPlay(item: DJXDrama, position: Int) {
                    openDramaDetail(item)
                }
            })
        }

        mDatabind.layoutDramaHeader.tvMore.setOnClickListener { openHistory(it) }
    }

    private fun openDramaDetail(djxDrama: DJXDrama) {

        // A sticky post is kept by EventBus, so a subscriber that registers later, after the
        // detail screen opens, still receives this lottery view.
        EventBus.getDefault().postSticky(mDatabind.wxNineLotteryView)

        EventTracker.getInstance().track(requireContext(), "juchang_list_click")
        // The drama is passed as JSON under "key_drama" rather than as an object.
        val params = bundleOf(Pair("key_drama", JsonUtils.toJson(djxDrama)))
        BaseReplaceFragmentActivity.startForResult(
            CsjDramaDetailFragment(),
            mActivity,
            params,
            activityResultLauncher
        )
    }

    private fun openHistory(view: View) {

        BaseReplaceFragmentActivity.startForResult(
            CsjDramaHistoryFragment(),
            mActivity,
            bundleOf(),
            activityResultLauncher
        )
    }

    private fun openSearch(view: View) {
        // Search opens with a plain start and no launcher, so no result comes back from it.
        BaseReplaceFragmentActivity.start(CsjDramaSearchFragment(), requireActivity())
    }


    /**
     * Public so code outside this fragment can make the withdraw view reload.
     */
    fun refreshWithdrawView() {
        mDatabind.withlevelView.refresh()
    }

    private fun showFloatTip() {
        // Prepare runs before show, both against the current activity context.
        AdHelper.prepare(requireContext())
        AdHelper.show(requireActivity())
    }

    private fun requestRewardExpAndMoney(ecpm: String?, chasingDrama: String?) {
        // A null ecpm returns without sending any request.
        ecpm ?: return
        mViewModel.requestRewardExpAndMoney(ecpm, chasingDrama,
            RequestManagerFailKT({ bean: GetUserRewardExpAndMoneyBean? ->
                onGetUserRewardExpAndMoneySuccess(bean, chasingDrama)
            }, ::onGetUserRewardExpAndMoneyFail)
        )

    }

    private fun onGetUserRewardExpAndMoneyFail(failInfo: RequestFailInfo) {
        // An empty message shows no toast, so the failure stays silent.
        if (failInfo.msg.isNotEmpty()) {
            ToastMessenger.show(failInfo.msg)
        }
    }

    private fun onGetUserRewardExpAndMoneySuccess(bean: GetUserRewardExpAndMoneyBean?, chasingDrama: String?) {
        // The level reporting runs inside the callback passed to setReward, so it depends on when
        // the view invokes that callback.
        mDatabind.withlevelView.setReward(bean?.money, bean?.exp) {
            bean?.let {
                val exp = it.exp
                // A null or empty exp counts as 0; for example, "12" gives a reward of 12.
                val reward = if (exp.isNullOrEmpty()) 0 else Integer.parseInt(exp)
                val reportingBean =
                    ActiveReportingBean(reward, it.level, it.level_upgrade, it.next_level, it.next_level_tx)
                handleActiveReporting(reportingBean, "追剧奖励")
            }
        }
        // Independent of the setReward callback: any non-empty chasingDrama advances lottery
        // progress right away.
        if (!TextUtils.isEmpty(chasingDrama)) {
            mDatabind.wxNineLotteryView.addProgress()
        }
    }

    private fun handleActiveReporting(reportingBean: ActiveReportingBean?, text: String?) {
        reportingBean?.let {
            val rewardUpgrade = it.level_upgrade
            val currentLevel = it.level
            val nextLevel = it.next_level
            val nextLevelTx = it.next_level_tx
            // An upgrade view appears only when level_upgrade is above 0; a value of 0 shows
            // nothing.
            if (rewardUpgrade > 0) {
                showLevelUpgrade(currentLevel, nextLevel, nextLevelTx)
            }
        }
    }

    private fun showLevelUpgrade(level: String, nextLevel: String, nextLevelTx: String) {
        mDatabind.levelUpgradeView.show(level, nextLevel, nextLevelTx)
    }

    private fun showNewUserRedPacket() {
        // Missing user data or a missing red packet gives 0f, so nothing shows. Otherwise a new
        // user (isNew == 1) with, say, 1.5f sees "1.5" in the withdraw view.
        val money = AdSwitchConfig.instance.userData?.new_user_red?.money ?: 0f
        if (AdSwitchConfig.instance.userData?.isNew == 1 && money > 0) {
            mDatabind.withlevelView.show(money.toString(), null)
        }
    }

}
