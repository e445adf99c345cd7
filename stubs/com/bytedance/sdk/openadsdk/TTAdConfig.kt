// Stand-in for the CSJ (Pangle) ad SDK's init config.
package com.bytedance.sdk.openadsdk

class TTAdConfig private constructor(val appId: String, val debug: Boolean, val data: String?) {
    class Builder {
        private var appId = ""
        private var debug = false
        private var data: String? = null

        fun appId(id: String) = apply { appId = id }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun data(data: String?) = apply { this.data = data }
        fun build() = TTAdConfig(appId, debug, data)
    }
}
