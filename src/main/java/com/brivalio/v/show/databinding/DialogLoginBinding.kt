/*
 * Holds the login dialog's views, found once by id from the root: an ad container, the money and
 * countdown texts, the login, close, tips and protocol views, and the protocol checkbox. No
 * listeners are set here, so the dialog wires every click and fills the ad container itself.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class DialogLoginBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val adContainer: FrameLayout = root.findViewById(R.id.adContainer)
    val tvMoney: TextView = root.findViewById(R.id.tvMoney)
    val tvLogin: TextView = root.findViewById(R.id.tvLogin)
    val cbProtocol: CheckBox = root.findViewById(R.id.cbProtocol)
    val ivClose: View = root.findViewById(R.id.ivClose)
    val tvTips: TextView = root.findViewById(R.id.tvTips)
    val tvProtocol: TextView = root.findViewById(R.id.tvProtocol)
    val tvCountdown: TextView = root.findViewById(R.id.tvCountdown)
}
