// Stand-in for the WeChat OpenSDK's SendAuth (sign-in service, not served here): the sign-in request and its answer.
package com.tencent.mm.opensdk.modelmsg

import com.tencent.mm.opensdk.modelbase.BaseResp

class SendAuth {
    class Req {
        @JvmField
        var scope: String? = null
        @JvmField
        var state: String? = null
    }

    /**
     * It lacks the SDK's lang, country and url fields.
     */
    class Resp : BaseResp() {
        @JvmField
        var code: String? = null
        @JvmField
        var state: String? = null
    }
}
