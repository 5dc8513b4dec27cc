/*
 * The tabs are plain TextViews that setTabItemTitles adds as children. setViewPager hooks the
 * pager; from then on its callbacks recolour tabs through highlight and move the underline through
 * scroll. scroll stores the underline's left edge in mLineLeft, and dispatchDraw draws from it.
 * Titles should be set before setViewPager, because highlight only colours tabs that already
 * exist. onSizeChanged recomputes tab widths once the real width is known.
 */
package com.rentalin.app.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalin.app.R;

import java.util.List;

/**
 * Row of title tabs over a ViewPager. item_count tabs share the width; with more titles the row
 * scrolls along with the pager. The selected tab is coloured and underlined, a tab click selects
 * its page, and the pager's callbacks are passed on to the PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * Used when item_count is missing or not positive.
     */
    private static final int DEFAULT_ITEM_COUNT = 3;

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Number of visible tabs; each tab is width / mItemCount wide.
     */
    private final int mItemCount;
    private final int mColorSelected;
    private final int mColorNormal;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight;
    private ViewPager mViewPager;
    private PageChangeListener mListener;
    /**
     * Left edge of the underline, in the same coordinates as the tabs, so it moves with scrollTo.
     */
    private float mLineLeft;

    private final ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every scroll frame, so the underline slides with the swipe instead of
            // jumping.
            scroll(position, positionOffset);
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            highlight(position);
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        int count = a.getInt(R.styleable.ViewPagerIndicator_item_count, DEFAULT_ITEM_COUNT);
        a.recycle();
        // For example, item_count 0 or -2 falls back to 3, which keeps tabWidth from dividing by
        // zero.
        mItemCount = count > 0 ? count : DEFAULT_ITEM_COUNT;
        mColorSelected = getResources().getColor(R.color.c_red);
        mColorNormal = getResources().getColor(R.color.text_1);
        mLinePaint.setColor(mColorSelected);
        // 2dp in pixels, for example 6px at density 3.
        mLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the tabs with one per title, in order.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        // Before the first layout getWidth is 0, so this uses the screen width; onSizeChanged
        // corrects the widths later.
        int tabWidth = tabWidth();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(mColorNormal);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        // Selecting through the pager lets its callbacks update the colour and
                        // underline.
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Follows pager from now on and marks the tab at position. Calling it again with the same
     * pager does not add a second listener.
     */
    public void setViewPager(ViewPager pager, int position) {
        if (mViewPager != null) {
            // Detaches from the previous pager, even when it is the same one, so a repeated call
            // leaves one listener.
            mViewPager.removeOnPageChangeListener(mPagerListener);
        }
        mViewPager = pager;
        pager.addOnPageChangeListener(mPagerListener);
        highlight(position);
        scroll(position, 0);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    private int tabWidth() {
        int width = getWidth();
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Integer division: 1080 / 3 gives 360, and any remainder pixels stay unused.
        return width / mItemCount;
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mColorSelected : mColorNormal);
        }
    }

    /**
     * Moves the underline to position + offset and scrolls the row so that tab stays in view.
     */
    private void scroll(int position, float offset) {
        int tabWidth = tabWidth();
        mLineLeft = (position + offset) * tabWidth;
        // Example with 3 visible tabs, 5 tabs in all and tabWidth 360: position 3 with offset 0.5
        // gives last 2 and first min(1.5, 2) = 1.5, so the scroll is 540. Position 4 gives min(3,
        // 2) = 2, so the scroll is 720 and the last three tabs show. Position 1 takes the else
        // branch and scrolls to 0.
        if (getChildCount() > mItemCount && position >= mItemCount - 1) {
            int last = getChildCount() - mItemCount;
            float first = Math.min(position - (mItemCount - 1) + offset, last);
            scrollTo((int) (first * tabWidth), 0);
        } else {
            scrollTo(0, 0);
        }
        // Redraws so dispatchDraw paints the underline at the new mLineLeft.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Uses the new w directly, because the layout may not report it yet.
            final int tabWidth = w / mItemCount;
            // The new widths must be laid out in a later pass, not inside this one.
            post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).getLayoutParams().width = tabWidth;
                    }
                    // Places the underline and scroll again for the pager's current page at the
                    // new width; with no pager, page 0 is used.
                    int current = mViewPager != null ? mViewPager.getCurrentItem() : 0;
                    scroll(current, 0);
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No underline is drawn while there are no tabs.
        if (getChildCount() > 0) {
            // One tab wide and mLineHeight tall, along the bottom edge.
            canvas.drawRect(mLineLeft, getHeight() - mLineHeight, mLineLeft + tabWidth(), getHeight(), mLinePaint);
        }
    }
}
