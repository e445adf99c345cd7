/*
 * Centered popup that shows one or two lines of text bound from dialog_exp and closes itself two
 * seconds after it appears. onShow posts the dismiss Runnable on the root view, and onDismiss
 * removes it, so closing the popup by hand leaves no pending call behind.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import androidx.databinding.DataBindingUtil
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogExpBinding
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible

class ExpDialog(context: Context, var content: CharSequence,var content2: CharSequence?) : CenterPopupView(context) {

    var _databinding: DialogExpBinding? = null
    /**
     * Throws if it is read before onCreate binds the layout.
     */
    val databinding: DialogExpBinding get() = _databinding!!

    val autoDismiss=Runnable {
        dismiss()
    }
    override fun onShow() {
        super.onShow()
        databinding.root.postDelayed(autoDismiss,2000)
    }



    override fun onDismiss() {
        super.onDismiss()


        databinding.root.removeCallbacks(autoDismiss)
    }
    override fun getImplLayoutId(): Int = R.layout.dialog_exp


    override fun onCreate() {
        super.onCreate()

        _databinding = DataBindingUtil.bind(popupImplView)
        databinding.tvContent.text=content


        // When the second line is null, its view is hidden.
        if (content2 != null) {
            databinding.tvContent2.visible()
            databinding.tvContent2.text = content2
        } else {
            databinding.tvContent2.gone()
        }



    }

}
