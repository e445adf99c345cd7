/*
 * Shows a centered popup where the user picks one of two payout types and passes the choice back
 * through callback. onCreate binds the layout, sets the starting selection and wires the clicks.
 * The two option views update payType and swap the selection and layout visibility, while btnOk
 * and asTop each dismiss the popup before invoking callback.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(
    activity: Activity,
    money: Double = 0.0,
    private val callback: (Int) -> Unit
) : CenterPopupView(activity) {

    //1:微信 2:支付宝
    var payType = 2

    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(popupImplView)
        binding?.apply {
            asTop.setOnClickListener {
                // Dismisses first, then sends 0, a value distinct from the 1 and 2 that btnOk
                // sends.
                dismiss()
                callback.invoke(0)
            }

            // After these three lines, zfbSelect is selected and wxSelect is not, which matches
            // payType 2.
            wxSelect.isSelected = true
            zfbSelect.isSelected = true
            wxSelect.isSelected = false
            wxLayout.visibility = View.VISIBLE

            wxSelect.setOnClickListener {

                payType = 1
                wxSelect.isSelected = true
                zfbSelect.isSelected = false
                zfbLayout.visibility = View.VISIBLE
                wxLayout.visibility = View.GONE
            }

            zfbSelect.setOnClickListener {
                payType = 2
                zfbSelect.isSelected = true
                wxSelect.isSelected = false
                wxLayout.visibility = View.VISIBLE
                zfbLayout.visibility = View.GONE
            }

            btnOk.setOnClickListener {

                // Forwards payType: 2 yields callback 2, and any other value, which here can only
                // be 1, yields callback 1.
                if (payType == 2) {
                    dismiss()
                    callback.invoke(2)
                } else {
                    dismiss()
                    callback.invoke(1)
                }
            }

        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type_common
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("devlog", "onDestroy---")
    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("devlog", "onDismiss---")
    }

    fun setChecked(isCheckedWx: Boolean){


    }
}
