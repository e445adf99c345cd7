/*
 * Builds a search page in code: a query field, a button and a result list stacked vertically. Each
 * button press sends the field's current text to the drama SDK's search. The answer replaces the
 * adapter's items, and a tapped result opens the player through DramaListAdapter.openDetail.
 */
package com.brivalio.v.show.ui.fragment.csjdrama.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.csjdrama.DramaListAdapter
import com.brivalio.v.show.ui.fragment.csjdrama.DramaListCallback
import com.bytedance.sdk.djx.DJXSdk

/** Searches the drama SDK's dramas by title; a tap on a result opens the player. */
class CsjDramaSearchFragment : Fragment() {
    /**
     * The adapter belongs to the fragment, not to its view, so its last results stay with it when
     * the view is rebuilt.
     */
    private val adapter = DramaListAdapter { drama, _ -> DramaListAdapter.openDetail(requireActivity(), drama) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val query = EditText(context).apply { setHint(R.string.drama_search_hint) }
        val search = Button(context).apply {
            setText(R.string.drama_search)
            setOnClickListener { DJXSdk.service().searchDrama(query.text.toString(), DramaListCallback { adapter.items = it }) }
        }
        val results = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because inside apply a bare adapter names the
            // RecyclerView's own property.
            adapter = this@CsjDramaSearchFragment.adapter
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(search)
            addView(results, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
