/*
 * Hosts an AdBannerRollPager that fills the frame and moves it one page every three seconds while
 * rolling is on. startRoll and stopRoll set the rolling flag and post or cancel a runnable that
 * reposts itself on this view's queue. Detaching cancels the runnable but keeps the flag, so the
 * banner resumes rolling when it is attached again.
 */
package com.lorroto.widget.adbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner that rolls through its AdBannerAdapter's images by itself between startRoll and stopRoll. */
public class AdBannerRollPagerView extends FrameLayout {
    private static final long ROLL_DELAY = 3000;
    private AdBannerRollPager pager;
    private boolean rolling;

    /**
     * Wraps to the first page after the last: with 3 images on page 2, (2 + 1) % 3 is 0. It
     * reposts itself, so it runs until it is removed.
     */
    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter().getCount();
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            postDelayed(this, ROLL_DELAY);
        }
    };

    public AdBannerRollPagerView(Context context) {
        this(context, null);
    }

    public AdBannerRollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new AdBannerRollPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AdBannerAdapter adapter) {
        pager.setBannerAdapter(adapter);
    }

    public void setOnBannerItemClickListener(AdBannerRollPager.BannerItemClickListener listener) {
        pager.setOnBannerItemClickListener(listener);
    }

    /** Does nothing until an adapter with more than one image is set. */
    public void startRoll() {
        // Cancels any pending step first, so repeated calls leave only one runnable queued and the
        // pace stays at one step per delay.
        removeCallbacks(roll);
        rolling = pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        if (rolling) {
            postDelayed(roll, ROLL_DELAY);
        }
    }

    public void stopRoll() {
        rolling = false;
        removeCallbacks(roll);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if rolling was on before detach; stopRoll clears the flag, so a stopped
        // banner stays still.
        if (rolling) {
            startRoll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
