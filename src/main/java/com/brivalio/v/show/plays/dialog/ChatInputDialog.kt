/*
 * A dialog fragment with one text field: the send button trims the text, hands any non-blank text
 * to the listener, then dismisses.
 */
package com.brivalio.v.show.plays.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.brivalio.v.show.R

/** The group's input bar: a typed message goes to the send listener and the dialog closes. */
class ChatInputDialog : DialogFragment() {
    fun interface OnSendListener {
        fun onSend(message: String)
    }

    /**
     * Null until setOnSendListener is called; in that case a send still dismisses the dialog but
     * reaches no one.
     */
    private var onSendListener: OnSendListener? = null

    fun setOnSendListener(listener: OnSendListener) {
        onSendListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_chat_input, container, false)
        val input = view.findViewById<EditText>(R.id.et_chat_input)
        view.findViewById<View>(R.id.tv_send).setOnClickListener {
            val message = input.text.toString().trim()
            // Whitespace-only input, e.g. "  ", trims to empty, so the tap is ignored and the
            // dialog stays open.
            if (message.isEmpty()) return@setOnClickListener
            onSendListener?.onSend(message)
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart; here it is pinned to the bottom edge at full
        // width and as tall as its content.
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
