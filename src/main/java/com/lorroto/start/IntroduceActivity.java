/*
 * Shows a four-page swipeable introduction and then opens the login screen. onCreate builds four
 * full-page ImageViews into views, which MyApr serves to the ViewPager, and finds four indicator
 * images that mark the current page. On every scroll callback the indicators are redrawn from
 * pager.getCurrentItem(). On the last page the go layout is hidden, and tapping the fourth image
 * finishes this activity and starts LoginActivity.
 */
package com.lorroto.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {
    private ViewPager pager;
    /**
     * Page indicators, one per page in order; the current page gets introduce_check and the others
     * introduce_upcheck.
     */
    private ImageView imageone,imagetwo,imagethree,imagefour;
    /**
     * Page views whose index equals the pager position; MyApr reads from this list, so it is
     * filled before the adapter is set.
     */
    private List<ImageView> views;
    private LinearLayout imagego;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        pager = (ViewPager) findViewById(R.id.introduce_pager);
        imagego= (LinearLayout) findViewById(R.id.introduce_go);
        imageone = (ImageView) findViewById(R.id.huadong_one);
        imagetwo = (ImageView) findViewById(R.id.huadong_two);
        imagethree = (ImageView) findViewById(R.id.huadong_three);
        imagefour = (ImageView) findViewById(R.id.huadong_four);
        views = new ArrayList<>();

        // Only imageView4 is used inside a listener; the other images are final but are not
        // captured.
        final ImageView imageView1 = new ImageView(this);
        imageView1.setBackgroundResource(R.mipmap.item_introduce_vp_one);
        views.add(imageView1);

        final ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundResource(R.mipmap.item_introduce_vp_two);
        views.add(imageView2);

        final ImageView imageView3=new ImageView(this);
        imageView3.setBackgroundResource(R.mipmap.item_introduce_vp_three);
        views.add(imageView3);

        final ImageView imageView4=new ImageView(this);
        imageView4.setBackgroundResource(R.mipmap.item_introduce_vp_four);
        views.add(imageView4);

        // getCount returns views.size(), which is 4 at this point.
        pager.setAdapter(new MyApr());
        pager.setCurrentItem(0); //默认显示首页
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The state is refreshed on every scroll frame from getCurrentItem, not from the
            // position argument, so while dragging the indicators follow the selected page; an
            // index outside 0 to 3 would change nothing.
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pager.getCurrentItem() == 0) {
                    imageone.setBackgroundResource(R.mipmap.introduce_check);
                    imagetwo.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagethree.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagefour.setBackgroundResource(R.mipmap.introduce_upcheck);
                    // The go layout is visible on pages 0 to 2 and hidden only on page 3.
                    imagego.setVisibility(View.VISIBLE);
                } else if (pager.getCurrentItem() == 1) {
                    imageone.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagetwo.setBackgroundResource(R.mipmap.introduce_check);
                    imagethree.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagefour.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagego.setVisibility(View.VISIBLE);
                } else if (pager.getCurrentItem() == 2) {
                    imageone.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagetwo.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagethree.setBackgroundResource(R.mipmap.introduce_check);
                    imagefour.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagego.setVisibility(View.VISIBLE);
                } else if (pager.getCurrentItem() == 3) {
                    imageone.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagetwo.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagethree.setBackgroundResource(R.mipmap.introduce_upcheck);
                    imagefour.setBackgroundResource(R.mipmap.introduce_check);
                    imagego.setVisibility(View.GONE); //隐藏
                    // A new listener is set on each scroll callback while page 3 is current and
                    // replaces the previous one. It stays attached after swiping back, which is
                    // harmless because imageView4 is only shown on page 3.
                    imageView4.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // This activity is finished before the login screen is opened.
                            AppManagerUtil.instance().finishActivity(IntroduceActivity.this);
                            startActivity(LoginActivity.class);
                        }
                    });
                }
            }

            @Override public void onPageSelected(int position) {

            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pages are never recreated: instantiateItem attaches the prebuilt view and returns that view
     * as the page key, isViewFromObject compares by identity, and destroyItem only detaches the
     * view.
     */
    private class MyApr extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so this relies on destroyItem having removed the
            // same view before it is added again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
