/*
 * Holds the views of the lottery progress dialog's layout, each found by id once when the binding
 * is built.
 */
package com.ralrolio.common_business.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.ralrolio.common_business.R

class DialogNineLotteryProgressBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * All five lookups run at construction, so the root passed in must already hold every id.
     */
    val adContainer: FrameLayout = root.findViewById(R.id.adContainer)
    val tvFirstTip: TextView = root.findViewById(R.id.tvFirstTip)
    val tvSecondTip: TextView = root.findViewById(R.id.tvSecondTip)
    val ivActionButton: ImageView = root.findViewById(R.id.ivActionButton)
    val ivClose: View = root.findViewById(R.id.ivClose)
}
