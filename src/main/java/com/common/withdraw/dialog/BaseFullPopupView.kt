package com.common.withdraw.dialog

import android.content.Context
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.impl.FullScreenPopupView

open class BaseFullPopupView (context: Context) : FullScreenPopupView(context){
    /**
     * The shared isShowing flag is set after the superclass work. doAfterDismiss clears it before its
     * superclass work.
     */
    override fun doAfterShow() {
        super.doAfterShow()
        AppConfig.popupState.isShowing = true
    }

    override fun doAfterDismiss() {
        AppConfig.popupState.isShowing = false
        super.doAfterDismiss()
    }
}
