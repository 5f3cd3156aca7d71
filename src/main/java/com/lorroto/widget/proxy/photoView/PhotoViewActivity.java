/*
 * Full-screen pager over the path or URL list from "IMAGE_URL_LIST_KEY", starting at the
 * "CURRENT_POINT_KEY" index. A 1-based "k/n" label follows the current page. Each page is a new
 * ImageView, filled from the network for http strings or from a local file decoded to screen size.
 * Tapping any page finishes the activity through AppManagerUtil.
 */
package com.lorroto.widget.proxy.photoView;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;

/**
 * Full-screen pages over the "IMAGE_URL_LIST_KEY" images (local paths or URLs), opening at
 * "CURRENT_POINT_KEY"; a tap closes it.
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        final ArrayList<String> images = getIntent().getStringArrayListExtra("IMAGE_URL_LIST_KEY");
        final TextView indexText = (TextView) findViewById(R.id.photo_view_index);
        // The screen size is used as the decode size for local images.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) findViewById(R.id.photo_view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its ImageView, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewActivity.this);
                String image = images.get(position);
                // Values starting with https also start with http and are fetched the same way.
                if (image.startsWith("http")) {
                    VolleyRequestUtil.getImg(PhotoViewActivity.this, image, imageView);
                } else {
                    MethodUtil.loadImage(PhotoViewActivity.this, image, imageView, metrics.widthPixels, metrics.heightPixels);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManagerUtil.instance().finishActivity(PhotoViewActivity.this);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page that is removed is rebuilt on return, and its image is loaded again.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions count from 0, so the third of five pages shows 3/5.
                indexText.setText((position + 1) + "/" + images.size());
            }
        });
        // ViewPager clamps an index past the last page to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("CURRENT_POINT_KEY", 0));
        // Set directly, because selecting the page that is already current, such as the default 0,
        // raises no onPageSelected.
        indexText.setText((pager.getCurrentItem() + 1) + "/" + images.size());
    }
}
