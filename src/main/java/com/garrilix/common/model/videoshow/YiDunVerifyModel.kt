package com.garrilix.common.model.videoshow

/** Captcha (YiDun) verification. */
class YiDunVerifyModel {
    /** The backend's verdict on a captcha token. */
    class Result(val result: Boolean? = null)
}
