package com.common.withdraw.dialog

import android.content.Context
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.impl.FullScreenPopupView

open class BaseFullPopupView (context: Context) : FullScreenPopupView(context){
    /**
     * The shared isShowing flag is set after the superclass work. ᢲ clears it before its
     * superclass work.
     */
    override fun ࢦ() {
        super.ࢦ()
        AppConfig.popupState.isShowing = true
    }

    override fun ᢲ() {
        AppConfig.popupState.isShowing = false
        super.ᢲ()
    }
}
