/*
 * Replays a WithdrawFailDialogClickListener1 click through its static onClick, taking the
 * listener, view and join point from saved closure state.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class WithdrawFailDialog1ClickClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * Ignores args; state order must be listener, View, JoinPoint, otherwise a cast throws
     * ClassCastException; always returns null.
     */
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        val listener = state[0] as WithdrawFailDialogClickListener1
        val view = state[1] as View
        val joinPoint = state[2] as JoinPoint
        WithdrawFailDialogClickListener1.onClick(listener, view, joinPoint)
        return null
    }
}
