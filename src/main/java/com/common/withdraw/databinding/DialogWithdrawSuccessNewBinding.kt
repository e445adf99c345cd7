/*
 * Holds the views of the withdraw-success dialog: the amount, pay type, tips and info texts, and
 * the two buttons. Each is found by id once, at construction. The text fields are typed TextView,
 * so those ids must be text views.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.common.withdraw.R

class DialogWithdrawSuccessNewBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val moneyTv: TextView = root.findViewById(R.id.moneyTv)
    val payTypeTv: TextView = root.findViewById(R.id.payTypeTv)
    val tips: TextView = root.findViewById(R.id.tips)
    val info: TextView = root.findViewById(R.id.info)
    val goZfb: View = root.findViewById(R.id.goZfb)
    val goWc: View = root.findViewById(R.id.goWc)
}
