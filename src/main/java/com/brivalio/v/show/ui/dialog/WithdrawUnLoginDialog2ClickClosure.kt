/*
 * Replays a WithdrawUnLoginDialogClickListener2 click through its static onClick, taking the
 * listener, view and join point from saved closure state.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class WithdrawUnLoginDialog2ClickClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * Reads only the saved state, not args; index 0 listener, 1 View, 2 JoinPoint, else
     * ClassCastException; returns null.
     */
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        val listener = state[0] as WithdrawUnLoginDialogClickListener2
        val view = state[1] as View
        val joinPoint = state[2] as JoinPoint
        WithdrawUnLoginDialogClickListener2.onClick(listener, view, joinPoint)
        return null
    }
}
