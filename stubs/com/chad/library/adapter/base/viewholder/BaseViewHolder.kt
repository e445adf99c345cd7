// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not linked: see BaseQuickAdapter): a holder that
// finds and sets its item's views by id.
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The library caches found views and throws for an id it cannot find; this stub looks each one
     * up again every time.
     */
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?): BaseViewHolder = apply { getView<TextView>(id).text = text }

    fun setImageResource(id: Int, resId: Int): BaseViewHolder = apply { getView<ImageView>(id).setImageResource(resId) }

    fun setGone(id: Int, gone: Boolean): BaseViewHolder =
        apply { getView<View>(id).visibility = if (gone) View.GONE else View.VISIBLE }
}
