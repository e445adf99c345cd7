/*
 * A centred popup that shows one red-envelope coupon result and hands its two buttons back to the
 * caller. onShow logs a tracking event, onCreate binds the layout, chooses video mode and fills
 * the texts, and the inner ButtonHandler receives clicks through data binding. Close dismisses the
 * popup before calling back. The double button calls back only when RewardGate allows it, and it
 * does not dismiss the popup itself.
 */
package com.brivalio.v.show.plays.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.redenvelope.GlobBean
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogRedCouponResultBinding
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.EventTracker
import unnamed.RewardGate

/**
 * Shows the coupon [listDto]; the double button runs [doubleCallback], close runs [closeCallback].
 */
@SuppressLint("ViewConstructor")
class RedCouponResultDialog(
    private val activity: Activity,
    private val listDto: GlobBean.ListDTO?,
    private val doubleReward: Boolean?,
    private val doubleCallback: () -> Unit,
    private val closeCallback: () -> Unit,
) : CenterPopupView(activity) {

    private var binding: DialogRedCouponResultBinding? = null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_red_coupon_result
    }

    override fun onShow() {
        super.onShow()
        // A doubleReward of true logs "doublereward_click"; null or false log "hongbaoquan_show".
        EventTracker.getInstance()
            .track(AppConfig.appContext, if (doubleReward== true) "doublereward_click" else "hongbaoquan_show")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        binding =
            DataBindingUtil.bind(getPopupImplView())
        binding?.let { binding ->
            binding.setClickHandler(ButtonHandler())
            // Video mode is forced on when the button text equals this fixed string. Otherwise it
            // needs a non-null listDto with isSeeVideo set. A null listDto leaves ad_buttom_text
            // null, so video mode is false.
            binding.isVideoMode = if (listDto?.ad_buttom_text != "再领一个") {
                listDto != null && listDto.isSeeVideo
            } else {
                true
            }
            binding.moneyText.text =
                Html.fromHtml(listDto?.money_text ?: "")
            binding.titleText.text =
                Html.fromHtml(listDto?.duanhuan_title ?: "已有110000红包可兑换11元", Html.FROM_HTML_MODE_COMPACT)
            // With doubleReward true the button is hidden, and its texts keep their layout values.
            // Otherwise each text falls back to a fixed string when its field is null.
            if (doubleReward== true){
                binding.clCouponBtn.gone()
            }else{
                binding.clCouponBtn.visible()
                binding.adButtonText.text = listDto?.ad_buttom_text ?: "看视频最高得4000红包券"
                binding.baodiText.text = listDto?.baodi_text ?: "保底100"
            }
            val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_anim)
            binding.clCouponBtn.setAnimation(animation)
        }
    }

    inner class ButtonHandler {
        fun onCloseClick() {
            // The popup is dismissed before closeCallback runs.
            dismiss()
            closeCallback.invoke()
        }

        fun onDoubleClick() {
            // A refused click returns here, so no event is tracked and the callback does not run.
            if (!RewardGate.isAllowed()) return
            EventTracker.getInstance().track(AppConfig.appContext, "doublereward_click")
            doubleCallback.invoke()
        }
    }


}
