/*
 * Click listeners that send each click through AspectExecutor. A subclass passes the constructor
 * of its closure type and a click body. On a click the base class builds a join point for its own
 * onClick and packs the listener, the view and that join point as the closure's state. Each
 * subclass's companion onClick then calls the body back through run.
 */
package com.brivalio.v.show.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.reflect.Factory
import unnamed.AspectExecutor

/** A button's click, woven as the click aspect expects: [body] runs through AspectExecutor and [closure]. */
abstract class AspectClickListener(private val closure: (Array<Any?>) -> AroundClosure, private val body: (View) -> Unit) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // The static part is rebuilt on every click from the runtime class, so each subclass gets
        // a signature that names itself, e.g. "WithdrawFailDialogClickListener1.kt".
        val factory = Factory(javaClass.simpleName + ".kt", javaClass)
        val part = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", javaClass.name, "android.view.View", "v", "", "void"), 0)
        AspectExecutor.instance().execute(closure(arrayOf(this, v, Factory.makeJP(part, this, this, v))).linkClosureAndJoinPoint(69648))
    }

    /** The click body, called back by the closure. */
    fun run(view: View) = body(view)
}

/** WithdrawFailDialog's first button. */
class WithdrawFailDialogClickListener1(body: (View) -> Unit) : AspectClickListener(::WithdrawFailDialog1ClickClosure, body) {
    companion object {
        @JvmStatic
        fun onClick(listener: WithdrawFailDialogClickListener1, view: View, joinPoint: JoinPoint) = listener.run(view)
    }
}

/** WithdrawFailDialog's second button. */
class WithdrawFailDialogClickListener2(body: (View) -> Unit) : AspectClickListener(::WithdrawFailDialog2ClickClosure, body) {
    companion object {
        @JvmStatic
        fun onClick(listener: WithdrawFailDialogClickListener2, view: View, joinPoint: JoinPoint) = listener.run(view)
    }
}

/** WithdrawUnLoginDialog's second button. */
class WithdrawUnLoginDialogClickListener2(body: (View) -> Unit) : AspectClickListener(::WithdrawUnLoginDialog2ClickClosure, body) {
    companion object {
        @JvmStatic
        fun onClick(listener: WithdrawUnLoginDialogClickListener2, view: View, joinPoint: JoinPoint) = listener.run(view)
    }
}
