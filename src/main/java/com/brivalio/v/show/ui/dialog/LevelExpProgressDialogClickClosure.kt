/*
 * Replays a LevelExpProgressDialog click through its static handleClick, using objects saved in
 * the closure state.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * AspectJ 环绕闭包：用保存的状态执行点击处理
 */
class LevelExpProgressDialogClickClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * Ignores args; state order must be dialog, View, JoinPoint, else a cast throws
     * ClassCastException; always returns null.
     */
    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        val dialog = state[0] as LevelExpProgressDialog
        val view = state[1] as View
        val joinPoint = state[2] as JoinPoint
        LevelExpProgressDialog.handleClick(dialog, view, joinPoint)
        return null
    }
}
