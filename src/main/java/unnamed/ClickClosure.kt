/*
 * AspectJ passes the target view, the clicked view and the join point in the state array; run
 * ignores its arguments, calls handleClick with those three and returns null.
 */
package unnamed

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/** Around closure of RedEnvelopesView.onClick: runs handleClick with the saved view, clicked view and join point. */
class ClickClosure(state: Array<Any?>) : AroundClosure(state) {
    override fun run(args: Array<Any?>): Any? {
        RedEnvelopesView.handleClick(state[0] as RedEnvelopesView, state[1] as View?, state[2] as JoinPoint)
        return null
    }
}
