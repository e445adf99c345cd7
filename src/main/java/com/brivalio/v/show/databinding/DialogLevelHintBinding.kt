/*
 * Holds the level hint dialog's button, title, message and content views, found once by id from
 * the root; the caller sets the text and the button's click.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class DialogLevelHintBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val btn: TextView = root.findViewById(R.id.btn)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvMessage: TextView = root.findViewById(R.id.tvMessage)
    val tvContent: TextView = root.findViewById(R.id.tvContent)
}
