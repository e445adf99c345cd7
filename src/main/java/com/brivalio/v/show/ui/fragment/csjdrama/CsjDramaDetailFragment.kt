/*
 * Plays one drama. The view is a bare container with the drama_player id, and the drama SDK's
 * detail fragment, built from the drama JSON in the arguments, is added into it as a child
 * fragment.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.brivalio.v.show.R
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import unnamed.JsonUtils

/** A drama's player page: the drama SDK's player for the drama passed as JSON ("key_drama"). */
class CsjDramaDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.drama_player }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On recreation the child fragment manager restores the player by itself, so adding it
        // again would stack a second player.
        if (savedInstanceState != null) return
        val drama = JsonUtils.fromJson(requireArguments().getString("key_drama")!!, DJXDrama::class.java)
        childFragmentManager.beginTransaction().add(R.id.drama_player, DJXSdk.service().createDramaDetail(drama)).commit()
    }
}
