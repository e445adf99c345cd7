/*
 * Sets up the tabbed main page: builds one fragment per tab into a ViewPager2, keeps a
 * MagicIndicator title strip in step with it in both directions, and lets rewardState switch tabs
 * from elsewhere. It also starts the version check: the update LiveData is observed first, then
 * the request is sent with the installed versionName.
 */
package com.garrilix.splash.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.brivalio.v.show.ui.fragment.ClockInFragment
import com.brivalio.v.show.ui.fragment.GoldCoinFragment
import com.brivalio.v.show.ui.fragment.RedPaperFragment
import com.brivalio.v.show.ui.fragment.csjdrama.CsjDramaVideoFragment
import com.brivalio.v.show.ui.view.JLCommonNavigator
import com.brivalio.video.utils.ViewpagerFragmentAdapter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.mvvm.base.BaseNoDbActivity
import com.garrilix.splash.R
import com.garrilix.splash.viewmodel.MainViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/** The native main page: one tab a feature, with the version check on start. */
class MainActivity : BaseNoDbActivity<MainViewModel>() {
    /** Title and page of each tab. */
    private val tabs: List<Pair<String, () -> Fragment>> = listOf(
        "剧场" to { CsjDramaVideoFragment() },
        "打卡" to { ClockInFragment() },
        "红包" to { RedPaperFragment() },
        "金元宝" to { GoldCoinFragment() },
    )

    lateinit var viewPager: ViewPager2
    lateinit var magicIndicator: MagicIndicator

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        viewPager = findViewById(R.id.main_view_pager)
        magicIndicator = findViewById(R.id.main_magic_indicator)
        // Each factory runs once here, so the adapter's list holds one fragment per tab in the
        // order of tabs.
        viewPager.adapter = ViewpagerFragmentAdapter(this).apply { fragments = tabs.map { it.second() }.toMutableList() }
        // The tab pages are built once and kept: their delayed work and listeners expect their views to stay.
        viewPager.offscreenPageLimit = tabs.size - 1
        val navigator = JLCommonNavigator(this)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabs.size

            // Title views are built per index from tabs, so a tab added to the list gets its title
            // with no other change.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                SimplePagerTitleView(context).apply {
                    text = tabs[index].first
                    setNormalColor(Color.parseColor("#666666"))
                    setSelectedColor(Color.parseColor("#FE8934"))
                    // Tapping a title moves the pager; the page callback then moves the strip, so
                    // both stay in step.
                    setOnClickListener { viewPager.currentItem = index }
                }

            // Returning null draws no indicator line under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        magicIndicator.navigator = navigator
        // Every pager scroll is forwarded so the titles follow swipes, not only taps.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) = magicIndicator.onPageSelected(position)

            override fun onPageScrollStateChanged(state: Int) = magicIndicator.onPageScrollStateChanged(state)
        })
        // The value is used as a page index, so it must be within 0 to tabs.size - 1.
        appViewModel.rewardState.observeInActivity(this) { viewPager.currentItem = it }
        mViewModel.getUpdateInfo().observe(this) { showUpdate(it) }
        // A null versionName is sent as an empty string.
        mViewModel.requestNewVersion(packageManager.getPackageInfo(packageName, 0).versionName ?: "")
    }

    private fun showUpdate(info: UpdateInfoBean) {
        // When no update is reported, nothing is shown.
        if (!info.has_update) return
        // The positive button opens download_url with an ACTION_VIEW intent; the negative button
        // only closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_title, info.version_name))
            .setMessage(info.content)
            .setPositiveButton(R.string.update_now) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.download_url)))
            }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }
}
