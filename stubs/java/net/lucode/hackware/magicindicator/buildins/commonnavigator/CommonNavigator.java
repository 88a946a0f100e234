// Stand-in for the unavailable MagicIndicator library: a horizontally scrollable strip of
// tab titles with an indicator drawn under them, driven by the ViewPager's page callbacks.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private CommonNavigatorAdapter mAdapter;
    /** Where the selected title's centre is kept, as a fraction of the visible strip width. */
    private float mScrollPivotX = 0.5f;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    /** {left, right} of each title, filled in once the titles have been laid out. */
    private List<int[]> mPositions = new ArrayList<int[]>();
    private int mSelectedIndex;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    /**
     * The strip is built here at once, unlike the library, which builds it when the navigator is
     * attached to a MagicIndicator and rebuilds on the adapter's change notifications; in this
     * stub only another setAdapter call rebuilds it.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        build();
    }

    private void build() {
        removeAllViews();
        mScrollView = null;
        mTitleContainer = null;
        mIndicator = null;
        mPositions = new ArrayList<int[]>();
        mSelectedIndex = 0;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();

        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        addView(mScrollView, new FrameLayout.LayoutParams(MATCH, MATCH));

        // Titles in a row, with the indicator on top of them along the bottom edge.
        FrameLayout holder = new FrameLayout(context);
        mScrollView.addView(holder, new FrameLayout.LayoutParams(WRAP, MATCH));

        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        holder.addView(mTitleContainer, new FrameLayout.LayoutParams(WRAP, MATCH));

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(context, i);
            mTitleContainer.addView(title, new LinearLayout.LayoutParams(WRAP, MATCH));
        }

        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            holder.addView((View) mIndicator,
                    new FrameLayout.LayoutParams(MATCH, WRAP, Gravity.BOTTOM));
        }

        if (count > 0) {
            selectTitles(0);
        }
    }

    private int titleCount() {
        return mTitleContainer == null ? 0 : mTitleContainer.getChildCount();
    }

    /**
     * Titles only get onSelected and onDeselected; the library also calls onEnter and onLeave with
     * a fraction during a swipe, so titles here change all at once rather than fading between
     * states.
     */
    private void selectTitles(int index) {
        int count = titleCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleCount();
        if (position < 0 || position >= count) {
            return; // a page without a tab
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (mPositions.size() == count) {
            int next = Math.min(position + 1, count - 1);
            float from = centre(position);
            scrollToCentre(from + (centre(next) - from) * positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= titleCount()) {
            return; // a page without a tab
        }
        mSelectedIndex = position;
        selectTitles(position);
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        // While the pager is moving, onPageScrolled already carries the strip along.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE && mPositions.size() == titleCount()) {
            scrollToCentre(centre(position));
        }
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        int offset = mTitleContainer.getLeft();
        List<int[]> positions = new ArrayList<int[]>();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View title = mTitleContainer.getChildAt(i);
            positions.add(new int[]{offset + title.getLeft(), offset + title.getRight()});
        }
        boolean moved = !samePositions(positions, mPositions);
        if (moved) {
            mPositions = positions;
            if (mIndicator != null) {
                // Positions are passed as bare {left, right} pairs, whereas the library passes
                // PositionData objects that also carry top, bottom and content edges.
                mIndicator.onPositionDataProvide(new ArrayList<int[]>(positions));
            }
        }
        if ((moved || changed) && mSelectedIndex < positions.size()) {
            scrollToCentre(centre(mSelectedIndex));
        }
    }

    private static boolean samePositions(List<int[]> a, List<int[]> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i)[0] != b.get(i)[0] || a.get(i)[1] != b.get(i)[1]) {
                return false;
            }
        }
        return true;
    }

    private float centre(int index) {
        int[] p = mPositions.get(index);
        return (p[0] + p[1]) / 2f;
    }

    private void scrollToCentre(float centre) {
        if (mScrollView == null || mScrollView.getWidth() == 0) {
            return;
        }
        // HorizontalScrollView.scrollTo keeps the value inside the scrollable range.
        mScrollView.scrollTo((int) (centre - mScrollView.getWidth() * mScrollPivotX), 0);
    }
}
