/*
 * Plain Int constants compared by value, so each must stay distinct from the others used in the
 * same field.
 */
package com.garrilix.common.event

/** Codes of the app's events: WeChat sign-in states and the positions of reward ads (RewardEvent.code). */
object EventCode {
    const val WX_BIND = 1001
    const val WECHAT = 1002
    const val VIDEO_WATCHED = 1003
    const val WITHDRAW_UNLOCK = 1004
    const val LOGIN_POPUP = 1005
}
