// Stand-in for the unavailable MagicIndicator library: the mark drawn under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Gives the horizontal extent of every title, in the indicator's coordinates: one
     * {left, right} pair (pixels) per tab index.
     */
    void onPositionDataProvide(List<int[]> positions);
}
