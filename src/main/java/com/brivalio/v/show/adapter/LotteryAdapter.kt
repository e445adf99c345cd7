/*
 * Backs the nine-grid GridView with plain TextViews built in code. The view model flips each
 * item's selected flag as the light moves and the grid redraws, so every getView reads the current
 * flags.
 */
package com.brivalio.v.show.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.garrilix.common.bean.LotteryData
import unnamed.ScreenUtils

/** The nine-grid's cells: each prize's name, the cell the draw's light is on in gold. */
class LotteryAdapter(private val context: Context?, private val list: List<LotteryData>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): LotteryData = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled cell is reused only when it is a TextView; new cells are 72dp tall with
        // centred text.
        val cell = convertView as? TextView ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 72f))
            gravity = Gravity.CENTER
            textSize = 16f
        }
        val item = list[position]
        cell.text = item.name
        // Prizes of type 1 get the brighter text colour; the background follows the selected flag
        // that the light sets.
        cell.setTextColor(if (item.type == 1) Color.parseColor("#F04300") else Color.parseColor("#832500"))
        cell.setBackgroundColor(if (item.selected) Color.parseColor("#FFD54F") else Color.parseColor("#FFF6E5"))
        return cell
    }
}
