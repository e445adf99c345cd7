/*
 * Shows the user's balance, level and experience as its own text, and refreshes them from the
 * backend each time the bound page resumes. Rewards appear in the inherited label for two seconds,
 * with a sound and an immediate balance refresh. The new-user red packet stays in the label until
 * it is tapped.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.ui.fragment.WithdrawFragment
import com.brivalio.video.utils.SoudPoolUtil
import com.garrilix.common.manager.ListManager
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import unnamed.Logger

/** The drama tab's balance and level badge (a tap opens the wallet); rewards and the new-user red packet show beside it with a sound. */
class JLWithdrawLevelView(context: Context, attrs: AttributeSet?) : FloatBadgeView(context, attrs), ListManager.Refreshable {

    init {
        text = "¥0.00"
        SoudPoolUtil.INSTANCE.loadSounds(context)
        label.setOnClickListener { dismiss() }
        // A context that is not a FragmentActivity passes a null fragment manager to showDialog.
        setOnClickListener { WithdrawFragment.getInstance().showDialog((context as? FragmentActivity)?.supportFragmentManager) }
    }

    override fun onPageResume() {
        ListManager.show(this)
        refresh()
    }

    /** Reads the balance and level from the backend. */
    override fun refresh() {
        // Only a non-null answer rewrites the text; on failure the message is logged and the
        // previous text stays.
        RequestManager().requestUserInfo(RequestManagerFailKT({ info ->
            if (info != null) text = "¥${info.money}  Lv.${info.level}  ${info.exp}/${info.next_level_exp}"
        }, { Logger.e(TAG, "refresh: ${it.msg}") }))
    }

    /** A reward for watching: shown for a moment, then [onEnd] runs. */
    fun setReward(money: String?, exp: String?, onEnd: () -> Unit) = showReward(money ?: "0", exp ?: "0", onEnd)

    /** Shows a reward and the new balance; [onEnd] runs after [REWARD_SHOW_MS]. */
    fun showReward(money: String, exp: String, onEnd: () -> Unit) {
        showLabel("+${money}元  +${exp}经验", REWARD_SHOW_MS, onEnd)
        SoudPoolUtil.INSTANCE.playSound()
        refresh()
    }

    /** The new-user red packet of [money] yuan, with an [extra] line; a tap puts it away. */
    fun show(money: String, extra: String?) {
        // No duration is passed, so the label stays until its click listener dismisses it; a null
        // extra leaves a single line.
        showLabel("新人红包 ${money}元" + (extra?.let { "\n$it" } ?: ""))
    }

    companion object {
        private const val TAG = "JLWithdrawLevelView"
        const val REWARD_SHOW_MS = 2000L
    }
}
