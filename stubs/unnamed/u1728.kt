// Stand-in: MagicIndicator's navigator adapter under the scrambled name the app uses.
package unnamed

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

typealias u1728 = CommonNavigatorAdapter
