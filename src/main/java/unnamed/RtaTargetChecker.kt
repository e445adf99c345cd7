/*
 * Posts one check without fields and forwards either the parsed answer, which may be null, or the
 * failure message to the callback given at construction; each start sends a fresh request.
 */
package unnamed

import com.garrilix.common.bean.RtaIsTargetBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT

/** Asks the backend whether this user is an RTA target. */
class RtaTargetChecker(private val callback: PermissionCallback) {

    fun start() {
        ApiClient.post("api/rta/check", emptyMap(), RtaIsTargetBean::class.java, RequestManagerFailKT<RtaIsTargetBean>(
            successKT = { callback.onRtaSuccess(it) },
            failKT = { callback.onRtaFailed(it.msg) }
        ))
    }
}
