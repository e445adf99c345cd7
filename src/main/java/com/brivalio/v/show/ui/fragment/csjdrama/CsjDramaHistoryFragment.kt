/*
 * A list of the drama SDK's watch history; a tap on a drama opens its player.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk

/** The whole watch history; a tap opens the player. */
class CsjDramaHistoryFragment : Fragment() {
    private val adapter = DramaListAdapter { drama, _ -> DramaListAdapter.openDetail(requireActivity(), drama) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    /**
     * Fetched on every resume, not once, so dramas watched in the player appear when the user
     * comes back to the list.
     */
    override fun onResume() {
        super.onResume()
        DJXSdk.service().getDramaHistory(DramaListCallback { adapter.items = it })
    }
}
