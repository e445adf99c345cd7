// Stand-in for ByteDance AppLog's init settings (the analytics SDK can't be had here).
package com.bytedance.applog

class InitConfig(val appId: String, val channel: String) {
    var uriConfig = 0
        private set
    var abEnable = false
        private set
    var autoStart = false
        private set

    fun setUriConfig(config: Int) { uriConfig = config }
    fun setAbEnable(enable: Boolean) { abEnable = enable }
    fun setAutoStart(start: Boolean) { autoStart = start }
}
