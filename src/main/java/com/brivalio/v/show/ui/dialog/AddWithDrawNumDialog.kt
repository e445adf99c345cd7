/*
 * Shows how many reward videos were watched today against how many a withdraw needs, and offers
 * one more. The button closes the popup once dayVideo reaches needVideo; otherwise it loads a
 * rewarded ad. A verified reward is posted to the backend, and new counts arrive only through
 * updateProgress, which refreshes both the text and the stored counts that the button checks.
 */
package com.brivalio.v.show.ui.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.R
import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.event.EventCode
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AdCallback
import unnamed.AdRequest
import unnamed.Logger

/**
 * Today's videos against those a withdraw needs. Its button plays one more reward video: the backend counts it and the
 * page that opened the dialog hears it as RewardEvent(16000, VIDEO_WATCHED) and calls [updateProgress].
 */
class AddWithDrawNumDialog(private val activity: FragmentActivity, private var dayVideo: Int, private var needVideo: Int) :
    CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_add_withdraw_num

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.btn_watch).setOnClickListener {
            // Reads the fields, not the constructor values, so after updateProgress(3, 3) the same
            // button closes the popup instead of playing a video.
            if (dayVideo >= needVideo) dismiss() else watchVideo()
        }
        updateProgress(dayVideo, needVideo)
    }

    fun updateProgress(dayVideo: Int, needVideo: Int) {
        this.dayVideo = dayVideo
        this.needVideo = needVideo
        // Before the popup is created there is no view: only the counts are stored, and onCreate
        // draws them later.
        val view = popupImplView ?: return
        view.findViewById<TextView>(R.id.tv_progress).text =
            context.getString(R.string.withdraw_video_progress, dayVideo, needVideo)
        view.findViewById<TextView>(R.id.btn_watch)
            .setText(if (dayVideo >= needVideo) R.string.withdraw_video_done else R.string.withdraw_video_watch)
    }

    private fun watchVideo() {
        val request = AdRequest(activity, 16000)
        request.setPosition(EventCode.VIDEO_WATCHED, "", "")
        request.setListener(object : TTVideoAd.InteractionListener {
            override fun onAdShow() {}

            override fun onRewardVerify(rewardVerify: Boolean) {
                // Only a verified reward is posted. Success does nothing here and failure is only
                // logged, so the shown counts stay as they are until updateProgress is called.
                if (rewardVerify) ApiClient.post("api/redpaper/video", emptyMap(), Any::class.java,
                    RequestManagerFailKT<Any>({}, { Logger.e("AddWithDrawNumDialog", it.msg) }))
            }

            override fun onAdClose() {}
        })
        BestInterFullRewardAdPresenter.get(activity).load(activity, request.params(), AdCallback(request))
    }
}
