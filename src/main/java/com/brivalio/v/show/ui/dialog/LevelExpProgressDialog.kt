/*
 * Centered popup with a title, one message and a button, bound from dialog_level_exp_progress in
 * onCreate; the message is placed in the tvContent2 view. A click first reaches onClick, which
 * builds a join point for this dialog and view and passes a closure to AspectExecutor. The click
 * body, handleClick, then sends index 1 to the callback together with the dialog. The static
 * join-point data is set up once in the companion init and is shared by every instance.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogLevelExpProgressBinding
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.AspectExecutor

class LevelExpProgressDialog(context: Context, var title: CharSequence,var content: CharSequence,var btnText: CharSequence,var callback:((popupView: LevelExpProgressDialog, index: Int)->Unit)?) : CenterPopupView(context),
    View.OnClickListener {

    var _databinding: DialogLevelExpProgressBinding? = null
    /**
     * Throws if it is read before onCreate binds the layout.
     */
    val databinding: DialogLevelExpProgressBinding get() = _databinding!!

    override fun getImplLayoutId(): Int = R.layout.dialog_level_exp_progress



    override fun onCreate() {
        super.onCreate()

        _databinding = DataBindingUtil.bind(popupImplView)
        // Registering the dialog as the listener routes button clicks into onClick.
        databinding.btn.setOnClickListener(this)

        databinding.tvTitle.text=title


        if (content != null) {
            databinding.tvContent2.visible()

            databinding.tvContent2.text = content

        } else {
            databinding.tvContent2.gone()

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
            popupView: LevelExpProgressDialog,
            view: View?,
            joinPoint: JoinPoint
        ) {
            when (view?.id) {
                // Only the button id reacts; any other view, a null view or a null callback does
                // nothing.
                R.id.btn -> popupView.callback?.invoke(popupView, 1)

            }
        }

        init {
            val factory =
                Factory(
                    "LevelExpProgressDialog.kt",
                    LevelExpProgressDialog::class.java
                )
            onClickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                    "1",
                    "onClick",
                    "com.brivalio.v.show.ui.dialog.LevelExpProgressDialog",
                    "android.view.View", "v",
                    "",
                    "void"
                ),
                42
            )
        }
    }


    override fun onClick(v: View?) {
        // Each click gets a new join point made from the shared static part, with this dialog as
        // both this and target and the clicked view as the argument.
        val joinPoint =
            Factory.makeJP(onClickJoinPoint, this, this, v)
        AspectExecutor.instance().execute(
            LevelExpProgressDialogClickClosure(arrayOf(this, v, joinPoint)).linkClosureAndJoinPoint(
                69648
            )
        )
    }
}
