/*
 * Shows dramas as plain text rows and sends each tap, with its position, to a handler the caller
 * supplies; the same adapter backs the search results and the watch-history strip. Callers replace
 * the whole list through items, and DramaListCallback is the usual bridge from the SDK's answer to
 * that setter. openDetail starts the player page with the drama serialized to JSON.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.JsonUtils
import unnamed.Logger
import unnamed.ScreenUtils

/** A list of dramas, one title line each; a tap hands the drama to [onItemClick]. */
class DramaListAdapter(private val onItemClick: (DJXDrama, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged; nothing is diffed, so
     * each search or history update rebinds all rows.
     */
    var items: List<DJXDrama> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = ScreenUtils.dpToPx(parent.context, 8f)
        // Rows are bare TextViews built in code with 8 dp padding on every side, so no layout file
        // is involved.
        return object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val drama = items[position]
        (holder.itemView as TextView).text = "${drama.title}\n第${drama.index}集/共${drama.total}集"
        holder.itemView.setOnClickListener { onItemClick(drama, position) }
    }

    companion object {
        /** Opens the player page of [drama]. */
        fun openDetail(activity: Activity, drama: DJXDrama) =
            BaseReplaceFragmentActivity.start(CsjDramaDetailFragment(), activity, bundleOf("key_drama" to JsonUtils.toJson(drama)))
    }
}

/** Hands the drama SDK's list on, or logs its error. */
class DramaListCallback(private val onList: (List<DJXDrama>) -> Unit) : DJXService.DramaCallback {
    override fun onSuccess(list: List<DJXDrama>) = onList(list)

    override fun onError(code: Int, msg: String) = Logger.e("DramaList", "$code $msg")
}
