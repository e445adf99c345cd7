package com.garrilix.common.app

import android.app.Application
import android.content.Context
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

        /** Whether one of the app's popups is on screen. */
        val popupState = PopupState()

        /** A secondary distribution channel (its own agreement pages): the config's channel group names another. */
        fun isSecondaryChannel(): Boolean = AdSwitchConfig.instance.liuliang_group_value.let { it != null && it != PRIMARY_CHANNEL }

        fun isPrimaryChannel(): Boolean = !isSecondaryChannel()

        private const val PRIMARY_CHANNEL = "default"
    }
}

class PopupState {
    var isShowing = false
}
