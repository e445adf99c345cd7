/*
 * Application class that records itself as the static instance, starts statistics with the
 * usage-duration listener, and starts the consent-gated SDKs at launch only when the agreed flag
 * was saved earlier. initSdk saves that flag before starting DjxSdkManager, so once it has run,
 * every later launch starts the SDKs from onCreate. The companion's checks read the instance or
 * AdSwitchConfig, so instance and appContext throw until onCreate has set the instance.
 */
package com.garrilix.common.app

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.brivalio.v.show.report.UsageDurationReporter
import com.garrilix.statistics.Statistics
import unnamed.AdSwitchConfig
import unnamed.DjxSdkManager
import unnamed.PreferenceStore

open class AppConfig : Application() {
    /** No splash ad at all. */
    var isSplashDisabled = false
    /** Splash ads on a cold start. */
    var isSplashEnabled = true
    var isExitRequested = false
    var isSplashShowing = false
    var isAdEnabled = true

    override fun onCreate() {
        super.onCreate()
        // Set first so that anything called below can already use appContext or instance.
        instance = this
        Statistics.init(this)
        Statistics.getInstance().addListener(UsageDurationReporter.listener)
        if (isAgreed()) initSdk()
    }

    /** The user has agreed and the SDKs have been started once. */
    fun isAgreed(): Boolean = PreferenceStore.getBoolean(KEY_AGREED)

    /** Starts the SDKs that need the user's consent. */
    fun initSdk() {
        PreferenceStore.putBoolean(KEY_AGREED, true)
        DjxSdkManager.getInstance().init(this)
    }

    companion object {
        private const val KEY_AGREED = "KEY_AGREED"

        lateinit var instance: AppConfig

        val appContext: Context
            get() = instance.applicationContext

        /** The user is a member (the config's short_play_config.is_member). */
        fun isVip(): Boolean = AdSwitchConfig.instance.short_play_config?.is_member == 1

        /**
         * Reads the debuggable flag of the installed package rather than a build constant.
         */
        fun isDebug(): Boolean = instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        /** The install came through a traffic group other than the default one (the config's liuliang group). */
        fun isSecondaryChannel(): Boolean = AdSwitchConfig.instance.liuliang_group_value.let { !it.isNullOrEmpty() && it != "default" }

        /**
         * A null, empty or "default" group value counts as primary.
         */
        fun isPrimaryChannel(): Boolean = !isSecondaryChannel()

        /** Whether one of the app's popups is on screen. */
        val popupState = PopupState()
    }
}

class PopupState {
    var isShowing = false
}
