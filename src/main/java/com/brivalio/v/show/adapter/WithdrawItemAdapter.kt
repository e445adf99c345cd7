/*
 * Draws each wallet amount as a single TextView whose selected and enabled states carry its look.
 */
package com.brivalio.v.show.adapter

import android.widget.TextView
import com.brivalio.v.show.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.MoneyBean

/** The wallet's amounts: the chosen one highlighted, one that can't be chosen (status 1) greyed out. */
class WithdrawItemAdapter : BaseQuickAdapter<MoneyBean, BaseViewHolder>(R.layout.item_withdraw_money) {
    override fun convert(holder: BaseViewHolder, item: MoneyBean) {
        holder.getView<TextView>(R.id.tvMoney).apply {
            // The withdraw-all entry shows its own label instead of an amount; any status other
            // than 1 leaves the entry enabled.
            text = if (item.isAllMoney) "全部提现" else "${item.money}元"
            isSelected = item.select
            isEnabled = item.status != 1
        }
    }
}
