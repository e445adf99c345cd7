/*
 * Declares a centered popup for the single red-packet layout. Its onCreate only looks up three
 * views and stores them in public nullable fields, so callers fill in the text and images after
 * creation.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R

class SingleRedPaperDialog(context: Context) : CenterPopupView(context) {
    /**
     * These fields stay null until onCreate runs, so callers must wait for it before setting them.
     */
    var tvYuan: TextView? = null
    var ivRedPaperBg: ImageView? = null
    var ivRedPaper: ImageView? = null

    override fun getImplLayoutId(): Int {
        return R.layout.view_single_hongbao_jiaoli
    }

    override fun onCreate() {
        ivRedPaper = popupImplView.findViewById(R.id.ivRedPaper)
        ivRedPaperBg = popupImplView.findViewById(R.id.iv_red_paper_bg)
        tvYuan = popupImplView.findViewById(R.id.tvYuan)
    }


}
