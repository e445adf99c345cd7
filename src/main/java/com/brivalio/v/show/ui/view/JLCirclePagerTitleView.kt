package com.brivalio.v.show.ui.view

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/** A drama category's tab title, drawn over the indicator's pill ([JLWrapPagerIndicator]). */
class JLCirclePagerTitleView(context: Context) : SimplePagerTitleView(context)
