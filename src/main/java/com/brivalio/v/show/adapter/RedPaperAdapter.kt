/*
 * Lists 红包 amounts in the shared withdraw-amount layout together with each item's explanation
 * text; the yuanText function below formats amounts for both amount adapters.
 */
package com.brivalio.v.show.adapter

import com.brivalio.v.show.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.videoshow.RedPaperModel.Result.LList.UserGold
import java.math.BigDecimal

/** The 红包 amounts: a locked one hides its amount; the selected one is marked. */
class RedPaperAdapter : BaseQuickAdapter<UserGold, BaseViewHolder>(R.layout.item_withdraw_amount) {
    override fun convert(holder: BaseViewHolder, item: UserGold) {
        holder.itemView.isSelected = item.select
        holder.setText(R.id.tv_money, if (item.showMoney) yuanText(item.money) else "?元")
            .setText(R.id.tv_expl, item.explText)
    }
}

/**
 * BigDecimal keeps plain notation and drops trailing zeros, so 0.50 gives 0.5元 and 100.0 gives
 * 100元 rather than 1E+2元.
 */
fun yuanText(money: Double): String = BigDecimal.valueOf(money).stripTrailingZeros().toPlainString() + "元"
