/*
 * All callers share one throttle key, so any two gated actions within 500 ms count as a repeat.
 */
package unnamed

/** Lets an action through unless another one passed less than 500 ms before it (fast repeated taps). */
object RewardGate {
    @JvmStatic
    fun isAllowed(): Boolean = ThrottleUtils.isIntervalPassed("reward_gate", 500L)
}
