/*
 * Holds the target withdraw dialog's money text and withdraw button, and routes the withdraw and
 * close clicks to a WithdrawActions handler.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.TargetWithdrawDialog

class DialogTargetWithdrawBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvMoney: TextView = root.findViewById(R.id.tvMoney)
    val btnWithdraw: View = root.findViewById(R.id.btnWithdraw)
    private val ivClose: View = root.findViewById(R.id.ivClose)

    /**
     * Each call replaces both listeners; passing null makes both clicks do nothing.
     */
    fun setClick(click: TargetWithdrawDialog.WithdrawActions?) {
        btnWithdraw.setOnClickListener { click?.onWithdrawClick() }
        ivClose.setOnClickListener { click?.onCloseClick() }
    }
}
