/*
 * Shows one full-width, center-cropped image page for each entry of an AdBannerAdapter, and asks
 * VolleyRequestUtil for the image as the ViewPager builds each page. setBannerAdapter wraps the
 * banner adapter in a PagerAdapter that reads the count and URLs from it on demand. A tap on a
 * page reports that page's position to the listener set at the time of the tap.
 */
package com.lorroto.widget.adbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorroto.widget.volley.VolleyRequestUtil;

/** Pages of the images an AdBannerAdapter names; a tap reports the page's position. */
public class AdBannerRollPager extends ViewPager {
    /**
     * Read when a page is tapped, not when the page is built, so a listener set after the adapter
     * still gets taps; null means taps are ignored.
     */
    private BannerItemClickListener clickListener;

    public AdBannerRollPager(Context context) {
        super(context);
    }

    public AdBannerRollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdapter(final AdBannerAdapter bannerAdapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The URL is asked of the banner adapter each time a page is built, so a page
                // rebuilt after scrolling away requests its image again.
                VolleyRequestUtil.getImg(container.getContext(), bannerAdapter.getImageUrl(position), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.clickItem(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed view is dropped; a later visit to that position builds a new one.
                container.removeView((View) object);
            }
        });
    }

    public void setOnBannerItemClickListener(BannerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BannerItemClickListener {
        void clickItem(int position);
    }
}
