// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base; the app holds its own copy of the
// library's BaseItemProvider, so the library is not linked): a RecyclerView adapter over a data list, one item layout,
// item clicks and grid spans.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {
    var data: MutableList<T> = data ?: mutableListOf()
    private var onItemClickListener: OnItemClickListener? = null
    private var spanSizeLookup: GridSpanSizeLookup? = null
    private var recyclerView: RecyclerView? = null

    /** The context of the list the adapter is attached to. */
    val context: Context
        get() = recyclerView!!.context

    protected abstract fun convert(holder: VH, item: T)

    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): VH = BaseViewHolder(view) as VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
        // A click handler is set on every holder here, even with no listener yet; the library sets
        // one only when a listener exists as the holder is made, and it subtracts header rows from
        // the position.
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, view, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, data[position])

    override fun getItemCount(): Int = data.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                spanSizeLookup?.getSpanSize(manager, getItemViewType(position), position) ?: 1
        }
    }

    fun setList(list: Collection<T>?) {
        data = list?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setGridSpanSizeLookup(lookup: GridSpanSizeLookup?) {
        spanSizeLookup = lookup
    }
}
