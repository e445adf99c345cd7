/*
 * A lazily made single instance whose one method ends the app by killing its own process.
 */
package unnamed

import android.os.Process

class BackPressHelper private constructor() {

    /** Ends the app: its process and with it every screen. */
    fun exitApp() {
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val shared by lazy { BackPressHelper() }

        @JvmStatic
        fun getInstance(): BackPressHelper = shared
    }
}
