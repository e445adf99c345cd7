// Replacement for the app's backend: captcha verification. A passed captcha (the captcha SDK stand-in, or the
// bundled captcha page) hands the app the token "ok:<captcha id>"; any other token fails.
package com.brivalio.backend

val captchaRoutes: Map<String, Route> = mapOf(
    "/api/captcha/verify" to { _, f ->
        val id = f["captcha_id"].orEmpty()
        if (id.isEmpty()) throw Refused(1201, "no captcha id")
        mapOf("result" to (f["validate"] == "ok:$id"))
    },
)
