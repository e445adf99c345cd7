/*
 * Adds a listener to the login bridge that marks the user data as WeChat-bound once a successful
 * result of type "wx" passes through loginLiveData. Failures and Alipay results leave the flag
 * unchanged.
 */
package com.brivalio.v.show.web.interfaces

import android.webkit.WebView
import com.garrilix.common.bean.LoginResult
import unnamed.AdSwitchConfig

class WebLoginJsInterface(host: Any, webView: WebView) : LoginJsInterface(host, webView) {
    init {
        setLoginListener(object : LoginJsInterface.LoginResultListener {
            override fun onLoginResult(loginResult: LoginResult) {
                if (loginResult.isSuccess() &&
                    loginResult.type == "wx"
                ) {
                    AdSwitchConfig.instance.userData.bind_wx = true
                }
            }
        })
    }
}
