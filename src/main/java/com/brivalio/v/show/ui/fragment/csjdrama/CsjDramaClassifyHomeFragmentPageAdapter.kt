/*
 * Feeds a ViewPager2 one CsjDramaClassifyFragment per category, keyed by the category's name.
 * setData only swaps the list, and the pager's page count changes once the adapter is notified.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garrilix.common.bean.drama.DramaFenleiBean

/** The drama tab's pages, one a category of the list it is given (and notified of). */
class CsjDramaClassifyHomeFragmentPageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var categories: List<DramaFenleiBean.Fenlei> = emptyList()

    fun setData(list: ArrayList<DramaFenleiBean.Fenlei>) {
        categories = list
    }

    override fun getItemCount() = categories.size

    override fun createFragment(position: Int): Fragment = CsjDramaClassifyFragment.newInstance(categories[position].name)
}
