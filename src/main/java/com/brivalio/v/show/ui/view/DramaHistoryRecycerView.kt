/*
 * Lays the shared DramaListAdapter out as a horizontal list. setList replaces its rows, and each
 * tap is forwarded with its position to the play listener.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.ui.fragment.csjdrama.DramaListAdapter
import com.bytedance.sdk.djx.model.DJXDrama

/** The strip of dramas watched lately; a tap on one goes to its listener. */
class DramaHistoryRecycerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    interface OnItemPlayListener {
        fun onItemPlay(item: DJXDrama, position: Int)
    }

    private var listener: OnItemPlayListener? = null
    /**
     * The listener is read at tap time, so it may be set after the adapter exists; taps made
     * before any listener is set are dropped.
     */
    private val dramas = DramaListAdapter { drama, position -> listener?.onItemPlay(drama, position) }

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = dramas
    }

    fun setList(list: List<DJXDrama>) {
        dramas.items = list
    }

    fun setOnItemPlayListener(listener: OnItemPlayListener) {
        this.listener = listener
    }
}
