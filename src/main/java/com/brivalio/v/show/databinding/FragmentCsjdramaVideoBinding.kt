/*
 * Holds the drama video page's views: the withdraw level view, the floating lottery, level-up and
 * golden egg views with their container, the ViewPager2 with its MagicIndicator, and the drama
 * header.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.LayoutBinding
import androidx.viewpager2.widget.ViewPager2
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.view.GoldenEggView
import com.brivalio.v.show.ui.view.JLWithdrawLevelView
import com.brivalio.v.show.ui.view.LevelUpgradeAccFloatView
import com.brivalio.v.show.ui.view.WxNineLotteryAccFloatView
import net.lucode.hackware.magicindicator.MagicIndicator

class FragmentCsjdramaVideoBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val withlevelView: JLWithdrawLevelView = root.findViewById(R.id.withlevelView)
    val floatViewContainer: LinearLayout = root.findViewById(R.id.floatViewContainer)
    val wxNineLotteryView: WxNineLotteryAccFloatView = root.findViewById(R.id.wxNineLotteryView)
    val levelUpgradeView: LevelUpgradeAccFloatView = root.findViewById(R.id.levelUpgradeView)
    val goldenEggView: GoldenEggView = root.findViewById(R.id.goldenEggView)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val magicIndicator: MagicIndicator = root.findViewById(R.id.magicIndicator)
    /**
     * The header is its own binding, built on the included view with id layoutDramaHeader and
     * sharing the component, so its ids are searched only inside that subtree.
     */
    val layoutDramaHeader = LayoutDramaHeaderBinding(component, root.findViewById(R.id.layoutDramaHeader))
}
