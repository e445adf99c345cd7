/*
 * Replays a NewPeopleWelfareDialog click through its static onClick, using objects saved in the
 * closure state.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class NewPeopleWelfareDialogClickClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * The args parameter is unused; state must hold dialog, View, JoinPoint in that order or a
     * cast fails; result is null.
     */
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        val dialog = state[0] as NewPeopleWelfareDialog
        val view = state[1] as View
        val joinPoint = state[2] as JoinPoint
        NewPeopleWelfareDialog.onClick(dialog, view, joinPoint)
        return null
    }
}
