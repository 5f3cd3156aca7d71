/*
 * Shows search results for the keywords passed in the Intent as three swipeable tabs, one per sort
 * order. inView picks each tab's fragment by the Intent's type extra: ShopInfoFragment when it is
 * 1, otherwise SeekCommodityFragment. The page index is passed as the fragment's check, so tabs 0,
 * 1 and 2 map to no sort, clicks and sells. initViewPagerIndicator then ties a tab strip to the
 * pager, labels and recolors the tabs and draws a sliding underline. Tapping either the back
 * button or the search text closes the screen.
 */
package com.lorroto.home.seek;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.indicator.IndicatorAdapter;
import com.lorroto.widget.indicator.LazyViewPager;
import com.lorroto.widget.indicator.ViewPagerIndicator;

/**
 * 搜索结果页
 */
public class SeekScreenActivity extends BaseActivity {
    private TextView seekedit;
    private ImageButton shopseekback;
    private LazyViewPager viewpager;
    private ViewPagerIndicator strip;
    /**
     * Read from the Intent with a default of 0; only the value 1 selects the shop list.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seekscreen);
        shopseekback = (ImageButton) findViewById(R.id.seekscreen_back);
        seekedit = (TextView) findViewById(R.id.seekscreen_seekedit);
        viewpager = (LazyViewPager) findViewById(R.id.seekscreen_pager);
        strip = (ViewPagerIndicator) findViewById(R.id.seekscreen_tabstrip);
        inView();
    }

    private void inView() {
        type = getIntent().getIntExtra("type", 0);
        seekedit.setText(getIntent().getStringExtra("keywords"));
        shopseekback.setOnClickListener(new MyClick());
        seekedit.setOnClickListener(new MyClick());
        // FragmentPagerAdapter calls getItem only when the fragment for an index is not already in
        // the fragment manager, so each tab is normally built once.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                if (type == 1) {
                    // The page index i doubles as the fragment's check value, so the order of
                    // pages must match the tab labels in getTabView.
                    return ShopInfoFragment.newInstance(getIntent().getStringExtra("keywords"), i);
                } else {
                    return new SeekCommodityFragment(getIntent().getStringExtra("keywords"), i);
                }
            }

            @Override
            public int getCount() {

                // Fixed at three to match the three sort keys and labels; setVisibleTabCount(3)
                // and the one-third underline width depend on the same count.
                return 3;
            }
        });
        initViewPagerIndicator();
    }


    private void initViewPagerIndicator() {
        strip.setVisibleTabCount(3);
        strip.setAdapter(viewpager,
                new IndicatorAdapter<View>() {

                    @Override
                    public View getTabView(int position) {
                        View view = View.inflate(SeekScreenActivity.this, R.layout.item_shopdetails_vp_int, null);
                        TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                        // Any position past 1 gets the third label, so the labels line up with
                        // check values 0, 1 and 2.
                        if (position == 0) {
                            indicatorTv.setText("综合");
                        } else if (position == 1) {
                            indicatorTv.setText("人气");
                        } else {
                            indicatorTv.setText("销量");
                        }

                        return view;
                    }

                    @Override
                    public void highLightTabView(View tabView) {
                        TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                        // The selected tab takes the underline's color, and restoreTabView returns
                        // the other tabs to the default text color.
                        indicatorTv.setTextColor(Color.parseColor("#c80005"));
                    }

                    @Override
                    public void restoreTabView(View tabView) {
                        TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                        indicatorTv.setTextColor(Color.parseColor("#333333"));
                    }

                    @Override
                    public View getIndexView() {
                        View layout = new View(SeekScreenActivity.this);

                        // The underline is one third of the screen width, matching three visible
                        // tabs, and 3 dp tall after conversion to pixels.
                        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 3, MethodUtil.dip2px(SeekScreenActivity.this, 3));
                        layout.setLayoutParams(mLayoutParams);
                        layout.setBackgroundColor(Color.parseColor("#c80005"));
                        return layout;
                    }
                });


    }


    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both views end the activity the same way, so tapping the search text leaves this
            // screen just as the back button does.
            if (v.getId() == R.id.seekscreen_back) {
                AppManagerUtil.instance().finishActivity(SeekScreenActivity.this);
            }
            if (v.getId() == R.id.seekscreen_seekedit) {
                AppManagerUtil.instance().finishActivity(SeekScreenActivity.this);
            }
        }
    }
}
