// Stand-in for the DJX short-drama content SDK's runtime settings (not served here).
package com.bytedance.sdk.djx

object DJXUpdate {
    var personalRec = true
        private set

    @JvmStatic
    fun setPersonalRec(enable: Boolean, callback: Any?) {
        personalRec = enable
    }
}
