/*
 * Routes messages to the screen's handleMsg while the screen is still alive. After the screen is
 * collected, messages are dropped, and a pending delayed message holds no strong reference to it.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/** The splash's main-thread handler; it holds its screen weakly. */
class SplashPresenter(view: PresenterView) : Handler(Looper.getMainLooper()) {
    private val view = WeakReference(view)

    interface PresenterView {
        fun handleMsg(msg: Message)
    }

    override fun handleMessage(msg: Message) {
        view.get()?.handleMsg(msg)
    }
}
