/*
 * Holds the views of the pay-type selection dialog. Each view is looked up by id once, when the
 * binding is built. Because the fields are non-null, a layout missing any of these ids fails at
 * construction.
 */
package com.common.withdraw.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.common.withdraw.R

class DialogWithdrawSelectPayTypeCommonBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val asTop: View = root.findViewById(R.id.asTop)
    val wxSelect: View = root.findViewById(R.id.wxSelect)
    val zfbSelect: View = root.findViewById(R.id.zfbSelect)
    val wxLayout: View = root.findViewById(R.id.wxLayout)
    val zfbLayout: View = root.findViewById(R.id.zfbLayout)
    val btnOk: View = root.findViewById(R.id.btnOk)
}
