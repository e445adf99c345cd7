package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R

/**
 * The three view fields stay null until onCreate runs.
 */
class SingleRedPaperDialog(context: Context) : CenterPopupView(context) {
    var tvYuan: TextView? = null
    var ivRedPaperBg: ImageView? = null
    var ivRedPaper: ImageView? = null

    override fun getImplLayoutId(): Int {
        return R.layout.view_single_hongbao_jiaoli
    }

    override fun onCreate() {
        // The nullable casts let a lookup that finds nothing be stored as null.
        ivRedPaper = ʎ.findViewById<ImageView>(R.id.ivRedPaper) as ImageView?
        ivRedPaperBg = ʎ.findViewById<ImageView>(R.id.iv_red_paper_bg) as ImageView?
        tvYuan = ʎ.findViewById<TextView>(R.id.tvYuan) as TextView?
    }


}
