/*
 * Holds the exp dialog's two text views, found once by id; there are no listeners or variables, so
 * callers set the text directly.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class DialogExpBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvContent: TextView = root.findViewById(R.id.tvContent)
    val tvContent2: TextView = root.findViewById(R.id.tvContent2)
}
