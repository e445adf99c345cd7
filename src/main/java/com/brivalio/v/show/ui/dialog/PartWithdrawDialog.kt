/*
 * Shows a centered popup in which a number-flip view counts up to a withdrawn amount, plus an
 * optional line for a positive day-rent amount. The companion's show sizes the popup to the screen
 * width minus 88 dp and to the full screen height, then passes finishListener through. onCreate
 * binds the layout and sets up the flip view. When the animation ends, the popup waits 400 ms,
 * dismisses itself and then calls finishListener, so the caller hears of it only after the popup
 * has closed.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.lxj.xpopup.core.CenterPopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogPartWithdrawBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import com.lxj.xpopup.XPopup
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class PartWithdrawDialog(
    mActivity: Activity,
    private val money: String?,
    private val mDayRentMoney: String?,
    private val finishListener: () -> Unit
) : CenterPopupView(mActivity) {

    companion object {

        fun show(mActivity: Activity?, money: String?, dayRentMoney: String?, finishListener: () -> Unit) {
            // A null or destroyed activity returns here, so the popup never shows and
            // finishListener is never called.
            if (mActivity == null || mActivity.isDestroyed) return
            XPopup.Builder(mActivity)
                .maxWidth(ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dpToPx(mActivity, 88f))
                .maxHeight(ScreenUtils.getScreenHeight(mActivity))
                .asCustom(PartWithdrawDialog(mActivity, money, dayRentMoney) {
                    finishListener()
                }).show()
        }

    }

    private var binding : DialogPartWithdrawBinding? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_part_withdraw

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Everything below runs inside binding?.let, so a null binding leaves the flip view and
        // the day-rent line untouched.
        binding = DataBindingUtil.bind(popupImplView)
        // A null or unreadable amount animates to 0.0.
        val amount = money?.toFloatOrNull() ?: 0.0f
        binding?.let {
            it.numberFlipView.apply {

                with(binding?.numberFlipView) {
                    // Each character cell gets a width of 60 dp, and the dot cell gets the width
                    // the view's paint measures for ".".
                    this?.setUnitWidth(ScreenUtils.dpToPx(context, 60f), paint.measureText("."))
                    // Animates from 0.0 up to amount over 1000 ms.
                    this?.setText(0.0f, amount, 1000L, 0.05f)
                    this?.setCharDefaultBackground(R.drawable.bg_part_withdraw_char)
                    this?.setDotColor(0)
                    // The dot gets its own 14 by 14 dp foreground drawable instead of the default
                    // character background.
                    this?.setCharForeground(".", R.drawable.bg_part_withdraw_dot_char, ScreenUtils.dpToPx(context, 14f), ScreenUtils.dpToPx(context, 14f))
                    this?.setEndAnimationListener {
                        // Close the dialog shortly after the number animation ends
                        lifecycleScope.launch {
                            // The delay runs in the popup's lifecycleScope, so if that lifecycle
                            // ends within the 400 ms, the coroutine is cancelled and neither
                            // dismiss nor finishListener runs.
                            delay(400L)
                            this@PartWithdrawDialog.dismiss()
                            finishListener()
                        }
                    }
                }
            }

            val dayMoney = mDayRentMoney?.toFloatOrNull() ?: 0.0f
            // A null, unreadable or zero amount hides the line. The text uses the raw string, so "5" shows as
            // "剩余5元已存入签到余额".
            if (dayMoney > 0.0f) {
                binding?.let { b ->
                    b.tvDayRentMoney.setText("剩余${mDayRentMoney}元已存入签到余额")
                    b.tvDayRentMoney.visible()
                }
            } else binding?.tvDayRentMoney?.gone()
        }
    }

}
