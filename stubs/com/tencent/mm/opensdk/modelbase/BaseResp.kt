// Stand-in for the WeChat OpenSDK's BaseResp (sign-in service, not served here): an answer's error code.
package com.tencent.mm.opensdk.modelbase

open class BaseResp {
    /** 0 ok, -2 cancelled by the user, -4 refused by the user. */
    @JvmField
    var errCode = 0
}
