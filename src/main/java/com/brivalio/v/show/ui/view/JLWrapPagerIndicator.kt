/*
 * Draws a rounded pill behind the selected page's title. It reads the title's bounds through the
 * CommonNavigator parent and subtracts the scroll of the title's container. Scroll progress is
 * ignored, so the pill jumps on selection.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

/** A filled pill behind the selected tab title of its navigator. */
class JLWrapPagerIndicator(context: Context) : View(context), IPagerIndicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var selected = 0
        private set

    fun setFillColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        selected = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDraw(canvas: Canvas) {
        val title = (parent as? CommonNavigator)?.getPagerTitleView(selected) as? View ?: return
        val scrollX = ((title.parent as? View)?.parent as? View)?.scrollX ?: 0
        // The pill is inset by a sixth of the height at top and bottom, with a radius of half its
        // own height. A 60 px view gives inset 10 and radius 20, so the ends are fully round.
        val inset = height / 6f
        val radius = (height - 2 * inset) / 2
        canvas.drawRoundRect(title.left - scrollX + 0f, inset, title.right - scrollX + 0f, height - inset, radius, radius, paint)
    }
}
