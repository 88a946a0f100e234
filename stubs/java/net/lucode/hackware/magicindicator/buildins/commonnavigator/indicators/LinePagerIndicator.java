// Stand-in for the unavailable MagicIndicator library: a rounded line along the bottom edge
// under the current tab title that slides between titles as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 1;

    /**
     * Mode 1 here is MODE_EXACTLY, a fixed-width centred line, but in the library 1 is
     * MODE_WRAP_CONTENT and MODE_EXACTLY is 2, so a caller passing the number rather than the
     * constant gets a different line.
     */
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private List<Integer> mColors = new ArrayList<Integer>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private List<int[]> mPositions = new ArrayList<int[]>();
    private int mPosition;
    private float mPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
        update();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        requestLayout();
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        update();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
        update();
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
        update();
    }

    public void setColors(Integer... colors) {
        mColors = colors == null ? new ArrayList<Integer>() : Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        update();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager moves, onPageScrolled places the line; when it is still (a jump
        // without animation), go straight to the selected title.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mPosition = position;
            mPositionOffset = 0f;
            update();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<int[]> positions) {
        mPositions = positions == null ? new ArrayList<int[]>() : positions;
        update();
    }

    /** Works out the line's left and right edges from the titles and the scroll position. */
    private void update() {
        if (mPosition < 0 || mPosition >= mPositions.size()) {
            mLineRect.setEmpty();
            invalidate();
            return;
        }
        int[] current = mPositions.get(mPosition);
        int[] next = mPositions.get(Math.min(mPosition + 1, mPositions.size() - 1));
        float currentLeft = lineLeft(current);
        float currentRight = lineRight(current);
        float nextLeft = lineLeft(next);
        float nextRight = lineRight(next);
        mLineRect.left = currentLeft
                + (nextLeft - currentLeft) * mStartInterpolator.getInterpolation(mPositionOffset);
        mLineRect.right = currentRight
                + (nextRight - currentRight) * mEndInterpolator.getInterpolation(mPositionOffset);
        invalidate();
    }

    private float lineLeft(int[] title) {
        if (mMode == MODE_EXACTLY) {
            return (title[0] + title[1]) / 2f - mLineWidth / 2f;
        }
        return title[0];
    }

    private float lineRight(int[] title) {
        if (mMode == MODE_EXACTLY) {
            return (title[0] + title[1]) / 2f + mLineWidth / 2f;
        }
        return title[1];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(mLineHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLineRect.right <= mLineRect.left) {
            return;
        }
        if (!mColors.isEmpty()) {
            // The colour is picked by tab index alone, with no blending; the library fades from
            // the current colour to the next one by positionOffset as the pager scrolls.
            Integer color = mColors.get(Math.max(mPosition, 0) % mColors.size());
            mPaint.setColor(color == null ? 0 : color);
        }
        mLineRect.bottom = getHeight();
        // The line always sits flush with the bottom edge, since this stub has no vertical offset
        // setting such as the library's yOffset.
        mLineRect.top = getHeight() - mLineHeight;
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
