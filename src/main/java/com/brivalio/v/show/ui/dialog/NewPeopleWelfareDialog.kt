/*
 * A popup offering the new user's red packet with its amount text; the claim button and the close
 * icon share one click listener. Each click is packed with a join point and run through
 * AspectExecutor. The companion onClick maps the clicked view to an index, dismisses the dialog,
 * then calls the callback with the dialog and that index.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.AspectExecutor

/** The new user's red packet: claim (callback 1) or close (callback 0); both close the dialog. */
class NewPeopleWelfareDialog(
    context: Context,
    private val money: String,
    private val callback: (popupView: NewPeopleWelfareDialog, index: Int) -> Unit
) : CenterPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int = R.layout.dialog_new_people_welfare

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.tvMoney).text = money
        popupImplView.findViewById<View>(R.id.btn).setOnClickListener(this)
        popupImplView.findViewById<View>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The array is the closure's state: this dialog, the clicked view, and a join point built
        // from the static part below.
        AspectExecutor.instance().execute(
            NewPeopleWelfareDialogClickClosure(arrayOf(this, v, Factory.makeJP(onClickJoinPoint, this, this, v)))
                .linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("NewPeopleWelfareDialog.kt", NewPeopleWelfareDialog::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick",
                "com.brivalio.v.show.ui.dialog.NewPeopleWelfareDialog", "android.view.View", "v", "", "void"), 30)
        }

        @JvmStatic
        fun onClick(dialog: NewPeopleWelfareDialog, view: View, joinPoint: JoinPoint) {
            // Any other view id returns without dismissing or calling back.
            val index = when (view.id) {
                R.id.btn -> 1
                R.id.ivClose -> 0
                else -> return
            }
            // Dismissed first, so the dialog is already closing when the callback runs.
            dialog.dismiss()
            dialog.callback(dialog, index)
        }
    }
}
