/*
 * Replays a WithdrawFailDialogClickListener2 click through its static onClick, taking the
 * listener, view and join point from saved closure state.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class WithdrawFailDialog2ClickClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * The args parameter is unused; state must hold listener, View, JoinPoint in that order or a
     * cast fails; result is null.
     */
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        val listener = state[0] as WithdrawFailDialogClickListener2
        val view = state[1] as View
        val joinPoint = state[2] as JoinPoint
        WithdrawFailDialogClickListener2.onClick(listener, view, joinPoint)
        return null
    }
}
