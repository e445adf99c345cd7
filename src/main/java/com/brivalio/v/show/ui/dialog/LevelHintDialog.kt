/*
 * Centered popup with a title, a message, an optional extra text and one button, bound from
 * dialog_level_hint in onCreate. A click starts in onClick, which wraps this dialog and the view
 * in a join point and gives a closure to AspectExecutor. The click body, handleClick, then calls
 * the callback with index 1. The companion init builds the static join-point data once for all
 * instances.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogLevelHintBinding
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.AspectExecutor

class LevelHintDialog(context: Context, var title: CharSequence,var content: CharSequence,var content2: CharSequence?,var btnText: CharSequence,var callback:((popupView: LevelHintDialog, index: Int)->Unit)?) : CenterPopupView(context),
    View.OnClickListener {

    var _databinding: DialogLevelHintBinding? = null
    /**
     * Throws if it is read before onCreate has bound the layout.
     */
    val databinding: DialogLevelHintBinding get() = _databinding!!

    override fun getImplLayoutId(): Int = R.layout.dialog_level_hint



    override fun onCreate() {
        super.onCreate()

        _databinding = DataBindingUtil.bind(popupImplView)
        databinding.btn.setOnClickListener(this)

        databinding.tvTitle.text=title
        // The message goes to tvMessage, while the optional content2 goes to tvContent.
        databinding.tvMessage.text=content


        // When content2 is null, the tvContent view is hidden rather than shown empty.
        if (content2 != null) {
            databinding.tvContent.visible()

            databinding.tvContent.text = content2

        } else {
            databinding.tvContent.gone()

        }
        databinding.btn.text=btnText


    }

    companion object {
        private var onClickJoinPoint: JoinPoint.StaticPart? = null

        /**
         * Click body, run through the aspect closure built in onClick.
         */
        @JvmStatic
        fun handleClick(
            popupView: LevelHintDialog,
            view: View?,
            joinPoint: JoinPoint
        ) {
            when (view?.id) {
                // Only the button id triggers the callback; other ids, a null view or a null
                // callback are ignored.
                R.id.btn -> popupView.callback?.invoke(popupView, 1)

            }
        }

        init {
            val factory =
                Factory(
                    "LevelHintDialog.kt",
                    LevelHintDialog::class.java
                )
            onClickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                    "1",
                    "onClick",
                    "com.brivalio.v.show.ui.dialog.LevelHintDialog",
                    "android.view.View", "v",
                    "",
                    "void"
                ),
                43
            )
        }
    }


    override fun onClick(v: View?) {
        // Each click gets its own join point built from the shared static part, with the dialog as
        // this and target and the clicked view as the argument.
        val joinPoint =
            Factory.makeJP(onClickJoinPoint, this, this, v)
        AspectExecutor.instance().execute(LevelHintClickClosure(arrayOf(this, v, joinPoint))
            .linkClosureAndJoinPoint(69648)
        )
    }
}
