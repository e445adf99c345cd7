/*
 * The two outcomes of the target check: the parsed result, which may be null, or a failure
 * message.
 */
package unnamed

import com.garrilix.common.bean.RtaIsTargetBean

/** Result of the RTA check ([RtaTargetChecker]). */
interface PermissionCallback {
    fun onRtaSuccess(result: RtaIsTargetBean?)
    fun onRtaFailed(msg: String)
}
