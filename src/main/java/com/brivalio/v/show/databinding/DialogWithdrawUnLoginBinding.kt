/*
 * Holds the views of the withdraw dialog shown to a signed-out user: title, failure block,
 * agreement checkbox and text, bottom ad container, and the close and login views. All are found
 * once by id, and the dialog wires their clicks itself.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class DialogWithdrawUnLoginBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val llFail: View = root.findViewById(R.id.llFail)
    val cbAgree: CheckBox = root.findViewById(R.id.cbAgree)
    val flAdBottom: FrameLayout = root.findViewById(R.id.flAdBottom)
    val ivClose: View = root.findViewById(R.id.ivClose)
    val tvLogin: View = root.findViewById(R.id.tvLogin)
    val tvAgreement: TextView = root.findViewById(R.id.tvAgreement)
}
