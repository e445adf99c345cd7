/*
 * Unlike its siblings, shows the level-up message in the view itself rather than in the label.
 * show sets the text, makes the view visible for three seconds and tells the listener at once, not
 * when the message hides.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.AttributeSet

/** Shows a level-up on the drama tab for a while and tells its listener of the new level. */
class LevelUpgradeAccFloatView(context: Context, attrs: AttributeSet?) : FloatBadgeView(context, attrs) {
    interface OnLevelUpgradeListener {
        fun onUpgrade(newLevel: String, nextLevel: String, nextLevelTx: String)
    }

    private var listener: OnLevelUpgradeListener? = null
    private val hide = Runnable { visibility = GONE }

    init {
        visibility = GONE
        setOnClickListener { visibility = GONE }
    }

    fun setOnListener(listener: OnLevelUpgradeListener) {
        this.listener = listener
    }

    fun show(level: String, nextLevel: String, nextLevelTx: String) {
        text = "恭喜升到Lv.$level\n到达Lv.${nextLevel}可提现${nextLevelTx}元"
        visibility = VISIBLE
        // Removing the pending hide first lets a second level-up restart the full three seconds; a
        // tap hides the view early.
        mainHandler.removeCallbacks(hide)
        mainHandler.postDelayed(hide, SHOW_MS)
        listener?.onUpgrade(level, nextLevel, nextLevelTx)
    }

    companion object {
        const val SHOW_MS = 3000L
    }
}
