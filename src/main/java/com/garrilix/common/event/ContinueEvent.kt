/*
 * AD_CLOSED is the one code defined here, so a receiver compares code with it.
 */
package com.garrilix.common.event

/** An ad put up before a step has closed: the step goes on. */
class ContinueEvent(val code: Int) {
    companion object {
        const val AD_CLOSED = 999
    }
}
