// Stand-in for ImmersionBar (com.gyf.immersionbar), whose members the app calls under scrambled names: collects the
// status and navigation bar settings and applies them to the activity's window on ᢲ() (init).
package com.gyf.immersionbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    private var transparent = false
    private var darkFont = false
    private var statusColor: Int? = null
    private var navigationColor: Int? = null

    /** transparentStatusBar */
    fun Ҫ(): ImmersionBar = apply { transparent = true }

    /** statusBarDarkFont */
    fun ᕍ(dark: Boolean): ImmersionBar = apply { darkFont = dark }

    /** statusBarColor */
    fun ॷ(color: String): ImmersionBar = apply { statusColor = Color.parseColor(color) }

    /** navigationBarColor */
    fun ࢸ(color: String): ImmersionBar = apply { navigationColor = Color.parseColor(color) }

    /** init: applies the settings */
    fun ᢲ() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (transparent) Color.TRANSPARENT else statusColor ?: window.statusBarColor
        navigationColor?.let { window.navigationBarColor = it }
        var flags = window.decorView.systemUiVisibility
        if (transparent) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (darkFont) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.decorView.systemUiVisibility = flags
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): ImmersionBar = ImmersionBar(activity)
    }
}
