package com.lorroto.widget.adbanner;

/** Names the banner images an AdBannerRollPagerView shows. */
public abstract class AdBannerAdapter {
    /**
     * Positions given to getImageUrl run from 0 to getCount() - 1.
     */
    public abstract int getCount();

    /** Full URL of the image at the position. */
    public abstract String getImageUrl(int position);
}
