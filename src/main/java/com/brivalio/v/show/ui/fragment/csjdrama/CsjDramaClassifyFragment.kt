/*
 * A list page for one drama category. The category name travels in the fragment arguments and is
 * sent to the drama SDK once the view exists; the SDK's result replaces the adapter's items, and
 * tapping a drama opens its player.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk

/** One category's page of the drama tab: its dramas from the drama SDK; a tap opens the player. */
class CsjDramaClassifyFragment : Fragment() {
    /**
     * The lambda calls requireActivity only when a drama is tapped, not when the adapter is built,
     * which happens before the fragment is attached.
     */
    private val adapter = DramaListAdapter { drama, _ -> DramaListAdapter.openDetail(requireActivity(), drama) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment was made without newInstance, because the category key is
        // required.
        DJXSdk.service().requestDramaByCategory(requireArguments().getString(KEY_CATEGORY)!!, DramaListCallback { adapter.items = it })
    }

    companion object {
        private const val KEY_CATEGORY = "category"

        fun newInstance(category: String) = CsjDramaClassifyFragment().apply { arguments = bundleOf(KEY_CATEGORY to category) }
    }
}
