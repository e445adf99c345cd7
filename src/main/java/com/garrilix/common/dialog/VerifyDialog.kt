/*
 * Dialog that shows whatever view setView gives it. The context must not be null, because the !!
 * throws on null.
 */
package com.garrilix.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/** A plain dialog around a verification view the caller gives it. */
class VerifyDialog(context: Context?, cancelable: Boolean) : Dialog(context!!) {
    init {
        setCancelable(cancelable)
        // Transparent window background, so the given view's own shape and corners show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setView(view: View) = setContentView(view)
}
