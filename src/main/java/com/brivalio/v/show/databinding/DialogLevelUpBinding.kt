/*
 * Holds the level-up dialog's Button, title and next-level text, found once by id from the root;
 * the caller sets their text and click handling.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R

class DialogLevelUpBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val btn: Button = root.findViewById(R.id.btn)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvLevelNext: TextView = root.findViewById(R.id.tvLevelNext)
}
