/*
 * Shows a centered confirm popup built from the dialog_exit_to_retain layout, with the given title
 * and empty content and button texts. Confirming dismisses the popup and then runs the caller's
 * callback.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R

@SuppressLint("ViewConstructor")
class ExitToRetainDialog(
    context: FragmentActivity,
    private val title: String,
    private val confirmCallback: () -> Unit) :
    CenterPopupView(context) {
    /**
     * Builds a confirm popup with XPopup.Builder, shows it, and returns that built popup.
     */
    override fun show(): BasePopupView {
        return XPopup.Builder(context)
            .asConfirm(
                title,
                "",
                "",
                "",
                {
                    // The popup is dismissed before the callback runs, so it is already closing
                    // when the callback acts.
                    dismiss()
                    confirmCallback.invoke()
                },
                null,
                false,
                R.layout.dialog_exit_to_retain
            ).apply {
                show()
            }
    }
}
