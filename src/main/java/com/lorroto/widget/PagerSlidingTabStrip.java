/*
 * Builds one TextView tab per adapter page in a single LinearLayout and keeps it in step with a
 * ViewPager. Scroll callbacks record the page and the scroll fraction, then redraw; selecting a
 * page recolours the tab text and scrolls the strip to that tab. onDraw paints the underline, an
 * indicator that slides between adjacent tabs, and the dividers. The pager must have its adapter
 * before setViewPager runs, and setShouldExpand must be called before it.
 */
package com.lorroto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs titled by the pager adapter's page titles, with an indicator under the current
 * page that follows the pager as it scrolls; a tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private boolean shouldExpand;
    /**
     * These hold the page index and scroll fraction, from 0 to just below 1, given by the last
     * onPageScrolled. onDraw uses them to place the indicator.
     */
    private int current;
    private float offset;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * These heights are raw pixels, not scaled by density, and the height setters also take
     * pixels.
     */
    private int indicatorHeight = 8;
    private int underlineHeight = 2;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the tabs are narrower than the strip, this stretches the tab row to the strip's
        // width so that expanded tabs can share the space.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, so without this line the underline, indicator and
        // dividers would never appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setViewPager(final ViewPager viewPager) {
        pager = viewPager;
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand, each tab gets width 0 and weight 1, so all tabs share the row
            // equally. Otherwise each tab is as wide as its text.
            tabs.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                // Scrolls until the selected tab's left edge meets the strip's left edge, as far
                // as the scroll range allows.
                smoothScrollTo(tabs.getChildAt(position).getLeft(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        current = viewPager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        // Colours the tab matching the pager's current item with selectedTextColor and every other
        // tab with textColor.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        // updateTabs reads pager, so before setViewPager the colour is only stored. setViewPager
        // applies it later through its own updateTabs call.
        if (pager != null) {
            updateTabs();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        View tab = tabs.getChildAt(current);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages, the indicator's edges move linearly toward the next tab. For example,
        // with the current tab spanning 0 to 100, the next spanning 100 to 250 and an offset of
        // 0.5, the indicator spans 50 to 175. The last tab has no next tab, so this step is
        // skipped for it.
        if (offset > 0 && current < count - 1) {
            View next = tabs.getChildAt(current + 1);
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Each divider is one pixel wide, drawn after every tab but the last, and leaves a quarter
        // of the height clear at each end. At height 48, a divider runs from 12 to 36.
        int inset = height / 4;
        for (int i = 0; i < count - 1; i++) {
            int x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, inset, x + 1, height - inset, paint);
        }
    }
}
