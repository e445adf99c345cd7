package com.garrilix.common.bean

/** The phone one-pass answer: the carrier's token for this phone and its access token, for the backend to check. */
class YIDunAuthBean(val token: String, val accessToken: String) {
    /** The backend's answer to a one-pass token: the phone it verified, masked. */
    class Result(val phone: String? = null)
}
