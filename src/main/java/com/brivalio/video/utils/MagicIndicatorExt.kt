/*
 * Keeps a MagicIndicator in step with a ViewPager2 by forwarding each of the pager's page-change
 * callbacks to the indicator's method of the same name. Scrolling, selection and scroll state then
 * move together.
 */
package com.brivalio.video.utils

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/** Keeps the indicator in step with [pager]'s pages. */
fun MagicIndicator.bindPager(pager: ViewPager2) {
    // Each call registers another callback, so binding the same pair twice forwards every event
    // twice.
    pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
            this@bindPager.onPageScrolled(position, positionOffset, positionOffsetPixels)

        override fun onPageSelected(position: Int) = this@bindPager.onPageSelected(position)

        override fun onPageScrollStateChanged(state: Int) = this@bindPager.onPageScrollStateChanged(state)
    })
}
