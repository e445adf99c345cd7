/*
 * Replays a LevelExpDialog click: the state array must hold the dialog, the view and the join
 * point, in that order, or the casts throw.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class LevelExpDialogClickClosure(args: Array<Any?>) : AroundClosure(args) {
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        LevelExpDialog.handleClick(state[0] as LevelExpDialog, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
