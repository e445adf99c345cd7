/*
 * Tracks ad and drama view counts in PreferenceStore and uses the ad count and the ad_count_cp
 * setting to decide when an interstitial ad is shown. On first use it clears day-stamped
 * preference keys left from earlier days. It also holds an in-memory ad switch and pushes
 * membership changes to AdSwitchConfig and EventBus. Finally, it tests whether a horizontal scroll
 * view has reached its end.
 */
package com.brivalio.video.utils

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import com.garrilix.common.event.MemberStatusEvent
import org.greenrobot.eventbus.EventBus
import unnamed.AdLoader
import unnamed.PreferenceStore
import unnamed.TimeUtils
import unnamed.ToastMessenger
import unnamed.AdSwitchConfig

object VideoShowUtil {
    private const val TAG: String = "VideoShowUtil"
    private var adCounter = 0
    private var adEnabled = false

    init {
        Log.e(TAG, "null() called " + "初始化")
        val keyStartWith: String = TimeUtils.formatNow("yyyy-MM-dd") + "_Day_"
        val allKeys = PreferenceStore.getAllKeys()
        Log.e(TAG, "null() called keyStartWith:$keyStartWith")
        if (allKeys != null) {
            for (key in allKeys) {
                // Index 10 matches keys that start with a ten-character yyyy-MM-dd stamp followed
                // by _Day_. Any such key not stamped with today is removed, so per-day counters
                // start fresh each day.
                if (key.indexOf("_Day_") == 10) {
                    if (!key.startsWith(keyStartWith)) {
                        PreferenceStore.remove(key)
                        Log.e(TAG, "移除 $key")
                    }
                }
            }
        }
    }

    /**
     * 保存广告次数
     */
    fun saveAdNumPlus1() {
        val temp = lookAdNum + 1
        Log.d(TAG, "saveAdNumPlus1() called $temp")
        PreferenceStore.putInt("KEY_LOOK_AD_NUM", temp)
    }

    val lookAdNum: Int
        /**
         * 获取观看广告总次数，判断是否需要展示广告
         *
         * @return 观看广告次数
         */
        get() = PreferenceStore.getInt("KEY_LOOK_AD_NUM", 0)

    /**
     * 观看广告次数加一
     */
    fun incrementLookAdNum() {
        // Only the in-memory adCounter changes; the stored count read by lookAdNum and
        // shouldShowAd stays the same.
        adCounter++
    }

    /**
     * 根据观看广告次数判断是否加载全屏广告
     */
    fun checkShowInterFullAdByAdNum(activity: Activity) {
        // The stored count is raised before the check, so with ad_count_cp set to 3 the third,
        // sixth and ninth calls show the ad.
        saveAdNumPlus1()
        Log.d(TAG, "checkShowInterFullAdByAdNum() called with: activity = $activity")
        if (shouldShowAd()) {
            AdLoader.showInterFullAd(activity, 10014) {
                ToastMessenger.show("加载失败")
            }
        }
    }

    /**
     * 是否开启广告
     * true  开启
     * false 关闭
     */
    fun setAdEnabled(enabled: Boolean) {
        adEnabled = enabled
    }

    val isAdEnabled: Boolean
        /**
         * 是否显示广告，以返回值为准
         */
        get() {
            return adEnabled
        }

    /**
     * 更新会员状态
     */
    fun updateMemberStatus(is_member: Int) {
        // Negative values are ignored, and the event is posted only when the value changes, so
        // repeated equal updates stay silent.
        if (is_member < 0) return
        if (is_member != AdSwitchConfig.instance.short_play_config.is_member) {
            AdSwitchConfig.instance.short_play_config.is_member = is_member
            EventBus.getDefault().post(MemberStatusEvent(is_member))
        }
    }

    val lookDramaNum: Int
        get() = PreferenceStore.getInt("KEY_LOOK_DRAMA_NUM", 0)

    fun shouldShowAd(): Boolean {
        val currentAdCount = lookAdNum
        val settingCount = AdSwitchConfig.instance.ad_ctrl_config.ad_count_cp
        // Zero in either value gives false, which also keeps % from dividing by zero. For example,
        // a count of 6 with a setting of 3 gives true, and a count of 7 gives false.
        return settingCount != 0 && currentAdCount != 0 && currentAdCount % settingCount == 0
    }

    fun isScrolledToEnd(scrollView: HorizontalScrollView): Boolean {
        val scrollViewWidth = scrollView.width - scrollView.paddingLeft - scrollView.paddingRight
        // Uses the right edge of the last child, so the view needs at least one child. The result
        // is true once scrollX plus the visible width reaches that edge.
        val contentWidth = scrollView.getChildAt(scrollView.childCount - 1).right
        return scrollView.scrollX + scrollViewWidth >= contentWidth
    }
}
