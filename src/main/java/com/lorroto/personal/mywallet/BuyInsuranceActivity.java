/*
 * Shows two tabbed insurance pages in a pager with a custom indicator. The pager builds one
 * BuyInsuranceFragment per index, and the indicator draws a tab per title from the list, red for
 * the selected tab and grey for the rest, with a red bar under it. The titles must be loaded
 * before the indicator is bound because tab views read them by position.
 */
package com.lorroto.personal.mywallet;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 购买保单界面
 */

public class BuyInsuranceActivity extends BaseActivity{

    private ImageButton backbtn;
    private LazyViewPager insurance_vp;
    private ViewPagerIndicator insurance_vp_ind;
    /**
     * Tab titles by page index: index 0 is the policy list and index 1 is the member's own
     * policies.
     */
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyinsurance);
        backbtn =(ImageButton)findViewById(R.id.insurance_back);
        insurance_vp=(LazyViewPager)findViewById(R.id.insurance_pager);
        insurance_vp_ind=(ViewPagerIndicator)findViewById(R.id.insurance_pager_indicator);

        inView();
    }

    private void inView() {
        // Fills the titles first, since the indicator adapter reads list.get(position) when it
        // builds each tab.
        Indata();

        // Each page index is passed to BuyInsuranceFragment, which uses it to choose its content.
        insurance_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return new BuyInsuranceFragment(i);
            }
            @Override
            public int getCount() {
                // Fixed at two pages, matching the two titles; a larger count would make
                // getTabView index past the list.
                return 2;
            }
        });
        initViewPagerIndicator();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(BuyInsuranceActivity.this);
            }
        });
    }

    private void Indata() {
        list=new ArrayList<>();
        list.add("保单列表");
        list.add("我的保单");
    }
    private void initViewPagerIndicator() {
        // The indicator follows the pager's pages, calling highLightTabView for the current tab
        // and restoreTabView for the tab it leaves.
        insurance_vp_ind.setAdapter(insurance_vp, new IndicatorAdapter<View>() {
            @Override
            public View getTabView(int position) {
                View view = View.inflate(BuyInsuranceActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                indicatorTv.setText(list.get(position));
                return view;
            }

            @Override
            public void highLightTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#c80005"));
            }

            @Override
            public void restoreTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public View getIndexView() {
                View view = new View(BuyInsuranceActivity.this);
                // The bar is half the screen wide, one tab's width for two tabs, and 3dp tall
                // after dip2px converts it to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 2,
                        MethodUtil.dip2px(BuyInsuranceActivity.this, 3));
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.parseColor("#c80005"));
                return view;
            }
        });
    }
}
