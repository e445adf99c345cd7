/*
 * Wraps an ad interaction listener. Each event goes first to the request's own listener, if it is
 * one; a verified reward is then reported to the backend and posted as an event, and a close posts
 * a continue event.
 */
package unnamed

import com.bytedance.sdk.openadsdk.TTVideoAd
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.RewardEvent
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import org.greenrobot.eventbus.EventBus

/**
 * Reports an ad of [request]: a reward to the backend and as RewardEvent(type, position), its close as
 * ContinueEvent(AD_CLOSED).
 */
class AdCallback(private val request: AdRequest) : TTVideoAd.InteractionListener {
    /**
     * Read on every event, so a listener set on the request later still gets events; other types
     * are skipped.
     */
    private val forward get() = request.listener as? TTVideoAd.InteractionListener

    override fun onAdShow() {
        forward?.onAdShow()
    }

    override fun onRewardVerify(rewardVerify: Boolean) {
        forward?.onRewardVerify(rewardVerify)
        // A failed verification is only forwarded, with no report and no event.
        if (!rewardVerify) return
        // Success is ignored and failure only logged. The event below is posted right after this
        // request starts, whatever its outcome.
        RequestManager().reportRewardAd(request.type, request.position, RequestManagerFailKT({}, { Logger.e("AdCallback", it.msg) }))
        EventBus.getDefault().post(RewardEvent(request.type, request.position))
    }

    override fun onAdClose() {
        forward?.onAdClose()
        EventBus.getDefault().post(ContinueEvent(ContinueEvent.AD_CLOSED))
    }
}
