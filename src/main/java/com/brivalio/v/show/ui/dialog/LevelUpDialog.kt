/*
 * A centered popup that shows a title and, optionally, a second line of text, and closes when its
 * button is tapped. onCreate binds the inflated layout, fills the views and sends button taps to
 * onClick, which passes them to the companion's dismissOnButtonClick.
 */
package com.brivalio.v.show.ui.dialog

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogLevelUpBinding
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import com.garrilix.common.app.AppConfig

class LevelUpDialog(
    context: Context,
    var title: CharSequence,
    var content: CharSequence?
) : CenterPopupView(context), View.OnClickListener {
    override fun getImplLayoutId(): Int = R.layout.dialog_level_up
    private var binding: DialogLevelUpBinding? = null
    /**
     * Throws if read before onCreate has bound the layout; get_dataBind returns the nullable field
     * instead.
     */
    val databind: DialogLevelUpBinding
        get() = binding!!

    fun get_dataBind(): DialogLevelUpBinding? {
        return binding
    }

    fun set_dataBind(_dataBind: DialogLevelUpBinding?) {
        this.binding = _dataBind
    }

    override fun onClick(v: View?) {
        dismissOnButtonClick(this, v)
    }

    /**
     * 初始化View
     */
    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        databind.btn.setOnClickListener(this)
        databind.tvTitle.text = title
        // The second line shows only when content has text and the ad flag is on. A null or empty
        // content, or the flag being off, hides it with gone, so it takes no space.
        if (!content.isNullOrEmpty() && AppConfig.instance.isAdEnabled) {
            databind.tvLevelNext.visible()
            databind.tvLevelNext.text = content
        } else {
            databind.tvLevelNext.gone()
        }
    }

    companion object {
        private var clickJoinPoint: JoinPoint.StaticPart? = null

        init {
            initJoinPoints()
        }

        private fun initJoinPoints() {
            val factory = Factory("LevelUpDialog.kt", LevelUpDialog::class.java)
            clickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "onClick", "com.brivalio.v.show.ui.dialog.LevelUpDialog", "android.view.View", "v", "", "void"),
                40
            )
        }

        @JvmStatic
        fun dismissOnButtonClick(dialog: LevelUpDialog, view: View?) {
            // Dismisses only for the view whose id is btn; a null view or any other id leaves the
            // dialog open.
            if (view != null && view.id == R.id.btn) {
                dialog.dismiss()
            }
        }
    }
}
