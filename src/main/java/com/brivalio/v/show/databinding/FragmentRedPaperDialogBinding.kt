/*
 * The red paper withdraw dialog on the shared withdraw layout; it keeps the layout's title and
 * sends WeChat, Alipay and withdraw taps to its ClickHandler.
 */
package com.brivalio.v.show.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.brivalio.v.show.ui.fragment.RedPaperDialogFragment

class FragmentRedPaperDialogBinding(component: DataBindingComponent?, root: View) : WithdrawPageBinding(component, root) {
    var click: RedPaperDialogFragment.ClickHandler? = null
        set(value) {
            field = value
            value?.let { onClicks(it::selectWechat, it::selectAlipay, it::onWithdrawClick) }
        }
}
