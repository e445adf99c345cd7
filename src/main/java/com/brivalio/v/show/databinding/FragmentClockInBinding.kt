/*
 * Binds the clock-in page. Its views are found once by id, the click setter routes the action
 * button, rules text and reminder switch to a ProxyClick, and the vm setter pushes the view
 * model's texts and progress into the views through LiveData observers.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.ClockInFragment
import com.brivalio.v.show.viewmodel.ClockInViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FragmentClockInBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val tvStreak: TextView = root.findViewById(R.id.tvStreak)
    val tvRule: TextView = root.findViewById(R.id.tvRule)
    val tvSuccess: TextView = root.findViewById(R.id.tvSuccess)
    val pbProgress: ProgressBar = root.findViewById(R.id.pbProgress)
    val tvProgress: TextView = root.findViewById(R.id.tvProgress)
    val rvClockIn: RecyclerView = root.findViewById(R.id.rvClockIn)
    val tvClockInButton: TextView = root.findViewById(R.id.tvClockInButton)
    val swReminder: Switch = root.findViewById(R.id.swReminder)
    val bannerContainer: FrameLayout = root.findViewById(R.id.bannerContainer)

    /**
     * The switch reports taps through its click listener rather than a checked-change listener; a
     * null handler leaves every listener doing nothing.
     */
    var click: ClockInFragment.ProxyClick? = null
        set(value) {
            field = value
            tvClockInButton.setOnClickListener { value?.onActionClick() }
            tvRule.setOnClickListener { value?.onRuleClick() }
            swReminder.setOnClickListener { value?.onToggleClick() }
        }

    var vm: ClockInViewModel? = null
        set(value) {
            field = value
            // lifecycleOwner must be set first: without it the model is stored but nothing is
            // observed. Each assignment adds new observers, and these live until the owner is
            // destroyed.
            val owner = lifecycleOwner ?: return
            value?.streakText()?.observe(owner) { tvStreak.text = it }
            value?.successText()?.observe(owner) { tvSuccess.text = it }
            value?.progressText()?.observe(owner) { tvProgress.text = it }
            value?.progressPercent()?.observe(owner) { pbProgress.progress = it }
            value?.buttonText()?.observe(owner) { tvClockInButton.text = it }
        }
}
