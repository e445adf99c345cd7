/*
 * Starts the drama SDK in two steps: loadSettings reads a settings asset and passes it to
 * DJXSdk.init, and start passes a listener to DJXSdk.start.
 */
package com.garrilix.djx

import android.app.Application
import com.bytedance.sdk.djx.DJXSdk

object DjxSdkStarter {
    /** Hands the drama SDK its settings, read from the asset [asset]. */
    @JvmStatic
    fun loadSettings(app: Application, asset: String) {
        // The whole asset is read as text, and use closes the reader. A missing asset makes open
        // throw before init runs.
        DJXSdk.init(app, app.assets.open(asset).bufferedReader().use { it.readText() })
    }

    @JvmStatic
    fun start(listener: DJXSdk.StartListener) {
        DJXSdk.start(listener)
    }
}
