/*
 * Feeds ViewPager2 pages from the fragments list, which must be assigned before the adapter is
 * used because getItemCount reads it. A position past the end of the list yields an empty
 * Fragment.
 */
package com.brivalio.video.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewpagerFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    lateinit var fragments: MutableList<Fragment>

    override fun createFragment(position: Int): Fragment {
        return if (position < fragments.size) {
            fragments[position]
        } else {
            Fragment()
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
