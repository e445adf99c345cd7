/*
 * Extends the library's CommonNavigator to watch its horizontal scroll view and log, on each
 * scroll, whether it has reached the right end.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView

import net.lucode.hackware.magicindicator.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

class JLCommonNavigator(context: Context) : CommonNavigator(context) {
    /**
     * Never assigned, so getTAG always returns null.
     */
    private val tag: String? = null

    var mScrollView: HorizontalScrollView? = null

    /**
     * Runs after both setAdapter and onAttachToMagicIndicator, so the listener sits on whichever view currently has
     * R.id.scroll_view.
     */
    private fun bindScrollListener() {
        // R here is the indicator library's R, so the id is the library's own scroll_view.
        mScrollView = findViewById(R.id.scroll_view)
        mScrollView?.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                mScrollView?.let {
                    val bottom = isScrolledToEnd(it)
                    Log.d(getTAG(), "onScrollChange() called scrollBottom =$bottom")
                }
            }

        })
    }

    override fun setAdapter(adapter: CommonNavigatorAdapter?) {
        super.setAdapter(adapter)
        bindScrollListener()
    }

    override fun onAttachToMagicIndicator() {
        super.onAttachToMagicIndicator()
        bindScrollListener()
    }

    /**
     * Adds the visible width inside padding to scrollX and compares it with the last child's right
     * edge, e.g. width 400, padding 20 and 20, scrollX 640 and child right 1000 give 640 + 360 >=
     * 1000, so true.
     */
    fun isScrolledToEnd(scrollView: HorizontalScrollView): Boolean {
        val contentWidth = scrollView.width - scrollView.paddingLeft - scrollView.paddingRight
        // The scroll view needs at least one child; with none, getChildAt(-1) gives null and this
        // non-null View assignment throws.
        val childView: View = scrollView.getChildAt(scrollView.childCount - 1)
        val childRight: Int = childView.right
        val currentScrollX: Int = scrollView.scrollX
        return currentScrollX + contentWidth >= childRight
    }

    fun getTAG(): String? {
        return tag
    }

}
