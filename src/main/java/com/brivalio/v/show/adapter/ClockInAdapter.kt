/*
 * Renders each clock-in day from its bean: today's cell is labelled and selected, other days show
 * their number, and the status picks both a label and the activated state.
 */
package com.brivalio.v.show.adapter

import com.brivalio.v.show.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.ClockInBean

/** The days of the clock-in cycle; a day's [ClockInBean.Day.itemType] is its view type. */
class ClockInAdapter : BaseQuickAdapter<ClockInBean.Day, BaseViewHolder>(R.layout.item_clock_in) {

    override fun getItemViewType(position: Int): Int = data[position].itemType

    override fun convert(holder: BaseViewHolder, item: ClockInBean.Day) {
        holder.setText(R.id.tvDay, if (item.isNow) "今天" else "第${item.day}天")
            .setText(R.id.tvGold, "${item.gold}元")
            .setText(R.id.tvStatus, STATUS.getOrElse(item.status) { "" })
        holder.itemView.isSelected = item.isNow
        holder.itemView.isActivated = item.status == 2
    }

    companion object {
        private val STATUS = listOf("", "可领取", "已领取", "已过期")
    }
}
