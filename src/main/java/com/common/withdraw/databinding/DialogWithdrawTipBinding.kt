/*
 * Holds the withdraw tip dialog's title and tip texts, its top view and its OK button. Each is
 * found by id in the root when the binding is built.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.common.withdraw.R

class DialogWithdrawTipBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val titleTv: TextView = root.findViewById(R.id.titleTv)
    val tipsTv: TextView = root.findViewById(R.id.tipsTv)
    val asTop: View = root.findViewById(R.id.asTop)
    val btnOk: View = root.findViewById(R.id.btnOk)
}
