package com.lorroto.widget.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager ViewPagerIndicator follows; its pages are those of a support ViewPager. */
public class LazyViewPager extends ViewPager {
    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds nothing, so any implementation can be passed where a ViewPager.OnPageChangeListener is
     * expected.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
