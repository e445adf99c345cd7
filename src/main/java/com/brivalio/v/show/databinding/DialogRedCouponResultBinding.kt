/*
 * Holds the coupon result dialog's texts and button. It exposes a video mode that shows or hides
 * the video mark, and routes the close and double clicks to a ButtonHandler.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.plays.dialog.RedCouponResultDialog

class DialogRedCouponResultBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val titleText: TextView = root.findViewById(R.id.title_text)
    val moneyText: TextView = root.findViewById(R.id.money_text)
    val clCouponBtn: View = root.findViewById(R.id.cl_coupon_btn)
    val adButtonText: TextView = root.findViewById(R.id.ad_button_text)
    val baodiText: TextView = root.findViewById(R.id.baodi_text)
    private val closeView: View = root.findViewById(R.id.iv_close)
    private val videoIcon: View = root.findViewById(R.id.iv_video)

    /** The double button plays a video: its video mark shows. */
    var isVideoMode: Boolean = false
        set(value) {
            // Until this setter first runs, the video mark keeps whatever visibility the layout
            // gives it, even though the field starts false.
            field = value
            videoIcon.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Replaces both listeners; a null handler leaves them doing nothing.
     */
    fun setClickHandler(handler: RedCouponResultDialog.ButtonHandler?) {
        closeView.setOnClickListener { handler?.onCloseClick() }
        clCouponBtn.setOnClickListener { handler?.onDoubleClick() }
    }
}
