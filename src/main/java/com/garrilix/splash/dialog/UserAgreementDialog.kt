/*
 * Shows the agreement texts and two buttons. Each button closes the dialog, then reports the
 * choice to the listener; Back and outside touches are off.
 */
package com.garrilix.splash.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrilix.common.bean.AgreementBean
import com.garrilix.splash.R
import unnamed.AgreementCallback

/** The user agreement on first run: agree or disagree, nothing else closes it. */
class UserAgreementDialog : DialogFragment() {
    private var bean: AgreementBean? = null
    private var listener: AgreementCallback? = null

    /**
     * The bean is stored before show because onCreateView reads it when the view is built.
     */
    fun show(manager: FragmentManager, tag: String, bean: AgreementBean?) {
        this.bean = bean
        show(manager, tag)
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun setListener(listener: AgreementCallback) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set here, before the dialog shows, so Back and outside touches never close it.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_user_agreement, container, false)
        // A null bean leaves the title, content and buttons empty.
        view.findViewById<TextView>(R.id.tv_agreement_title).text = bean?.title
        view.findViewById<TextView>(R.id.tv_agreement_content).text = bean?.content
        view.findViewById<TextView>(R.id.btn_agree).apply {
            text = bean?.agreeText
            setOnClickListener {
                // The dialog is dismissed first, then the listener runs; without a listener the
                // button only dismisses.
                dismissAllowingStateLoss()
                listener?.onAccepted()
            }
        }
        view.findViewById<TextView>(R.id.btn_disagree).apply {
            text = bean?.disagreeText
            setOnClickListener {
                dismissAllowingStateLoss()
                listener?.onRejected()
            }
        }
        return view
    }

    companion object {
        /**
         * Returns a new dialog; the bean and listener come later through show and setListener.
         */
        @JvmStatic
        fun newInstance(): UserAgreementDialog = UserAgreementDialog()
    }
}
