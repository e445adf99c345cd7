/*
 * Keys the throttle by the clicked view's identity hash, or by the method signature when the first
 * argument is not a view, so separate views throttle apart; a dropped click returns null instead
 * of the method's result.
 */
package unnamed

import android.view.View
import org.aspectj.lang.ProceedingJoinPoint

/** The click advice: runs the clicked method unless the same view was clicked less than 500 ms before. */
class AspectExecutor private constructor() {

    fun execute(joinPoint: ProceedingJoinPoint): Any? {
        val view = joinPoint.args.firstOrNull() as? View
        val key = "aspect:" + (view?.let { System.identityHashCode(it) } ?: joinPoint.signature.toShortString())
        if (!ThrottleUtils.isIntervalPassed(key, 500L)) return null
        return joinPoint.proceed()
    }

    companion object {
        private val shared = AspectExecutor()

        @JvmStatic
        fun instance(): AspectExecutor = shared
    }
}
