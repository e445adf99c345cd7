/*
 * Both values are nullable and read only through the getters, which Java callers see as getWxCode
 * and getEventCode.
 */
package com.garrilix.common.event

/** WeChat's answer to a sign-in request, posted on EventBus: its code (empty unless granted) and the request's state. */
class WxBindEvent(private val wxCode: String?, private val eventCode: String?) {
    fun getWxCode(): String? = wxCode
    fun getEventCode(): String? = eventCode
}
