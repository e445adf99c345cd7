/*
 * Holds the partial-withdraw dialog's NumberFlipView and daily money text, found once by id from
 * the root; the dialog drives the flip view and the text itself.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.view.NumberFlipView

class DialogPartWithdrawBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val numberFlipView: NumberFlipView = root.findViewById(R.id.numberFlipView)
    val tvDayRentMoney: TextView = root.findViewById(R.id.tvDayRentMoney)
}
