package com.garrilix.common.network.mvvm

/** Why a request failed: the backend's error code and message, or -1 when it was not reached. */
class RequestFailInfo(val code: Int, val msg: String)
