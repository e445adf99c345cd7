/*
 * Shows the 金元宝 amounts in the layout it shares with RedPaperAdapter, hiding that layout's
 * explanation line and formatting each amount through yuanText; selection follows the item's
 * select flag.
 */
package com.brivalio.v.show.adapter

import com.brivalio.v.show.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.videoshow.RedPaperModel.Result.LList.UserYb

/** The 金元宝 amounts; the selected one is marked. */
class GoldCoinAdapter(data: MutableList<UserYb> = mutableListOf()) :
    BaseQuickAdapter<UserYb, BaseViewHolder>(R.layout.item_withdraw_amount, data) {
    override fun convert(holder: BaseViewHolder, item: UserYb) {
        holder.itemView.isSelected = item.select
        holder.setText(R.id.tv_money, yuanText(item.money)).setGone(R.id.tv_expl, true)
    }
}
