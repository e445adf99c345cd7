package com.garrilix.common.app

import android.app.Application
import android.content.Context
import com.brivalio.v.show.report.UsageDurationReporter
import com.garrilix.statistics.Statistics

open class AppConfig : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Statistics.init(this)
        Statistics.getInstance().addListener(UsageDurationReporter.listener)
    }

    companion object {
        lateinit var instance: AppConfig

        val appContext: Context
            get() = instance.applicationContext
    }
}
