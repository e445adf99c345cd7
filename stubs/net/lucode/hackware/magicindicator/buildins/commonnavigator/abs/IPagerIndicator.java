// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served here): the mark under the tabs.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface also declares onPositionDataProvide, which this stub lacks.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
