// Stand-in for the DJX short-drama SDK's drama service (not served here): its catalogue by category and by title, the
// player widget, and the watch history the player keeps. It answers on the main thread once the SDK has started.
package com.bytedance.sdk.djx

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.model.DJXDrama

object DJXService {
    interface DramaCallback {
        fun onSuccess(list: List<DJXDrama>)
        fun onError(code: Int, msg: String)
    }

    /**
     * These six dramas are fixed, while the real service fetches its catalogue from its server, so
     * its results can change or fail for network reasons.
     */
    private val catalogue = listOf(
        DJXDrama(1001, "闪婚后大佬每天都在宠我", "都市", 80),
        DJXDrama(1002, "战神归来", "都市", 100),
        DJXDrama(1003, "凤鸣九天", "古装", 60),
        DJXDrama(1004, "医妃倾城", "古装", 72),
        DJXDrama(1005, "甜心萌宝找爹地", "甜宠", 90),
        DJXDrama(1006, "逆袭人生从退婚开始", "逆袭", 50),
    )
    private val history = mutableListOf<DJXDrama>()

    fun requestDramaByCategory(category: String, callback: DramaCallback) = answer(callback) { catalogue.filter { it.type == category } }

    fun searchDrama(query: String, callback: DramaCallback) = answer(callback) { catalogue.filter { query.isNotBlank() && query.trim() in it.title } }

    /** Most recently watched first. */
    fun getDramaHistory(callback: DramaCallback) = answer(callback) { synchronized(history) { history.toList() } }

    /** The player of [drama]; showing it records the drama in the history. */
    fun createDramaDetail(drama: DJXDrama): Fragment = PlayerFragment().apply { arguments = Bundle().apply { putLong("id", drama.id) } }

    private fun answer(callback: DramaCallback, list: () -> List<DJXDrama>) {
        Handler(Looper.getMainLooper()).post {
            if (DJXSdk.isStarted) callback.onSuccess(list()) else callback.onError(-1, "sdk not started")
        }
    }

    class PlayerFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val drama = catalogue.first { it.id == requireArguments().getLong("id") }
            synchronized(history) {
                history.removeAll { it.id == drama.id }
                history.add(0, drama)
            }
            return TextView(inflater.context).apply { text = "${drama.title}\n第${drama.index}集" }
        }
    }
}
