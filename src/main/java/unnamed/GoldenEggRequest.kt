/*
 * Two POSTs without fields. Each parses its answer into its own bean and passes it to the caller's
 * callback. Nothing is cached, so every call reaches the backend.
 */
package unnamed

import com.brivalio.v.net.bean.GoldenEggShowBean
import com.brivalio.v.net.bean.GoldenEggShowRewardBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT

/** The golden egg's requests: whether one shows now, and its reward. */
class GoldenEggRequest {
    fun fetchShow(cb: RequestManagerFailKT<GoldenEggShowBean>) =
        ApiClient.post("api/golden_egg/show", emptyMap(), GoldenEggShowBean::class.java, cb)

    fun fetchReward(cb: RequestManagerFailKT<GoldenEggShowRewardBean>) =
        ApiClient.post("api/golden_egg/reward", emptyMap(), GoldenEggShowRewardBean::class.java, cb)
}
