/*
 * Shows the user's orders as eight swipeable pages under a tab strip, one page per order status
 * label. onCreate binds the back button, pager and indicator, and inView builds the label list,
 * sets a pager adapter that makes a MyOrderFragment for each position, and then attaches the
 * indicator. The indicator reads both the pager and the same label list, so the label order is
 * both the tab order and the index passed to each fragment.
 */
package com.lorroto.personal.order;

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
 * 描述：我的订单页面
 */

public class MyOrderActivity extends BaseActivity {
    private ViewPagerIndicator strip;
    private LazyViewPager viewpager;
    private List<String> list;
    private ImageButton backbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        backbtn = (ImageButton) findViewById(R.id.myorder_back);
        viewpager = (LazyViewPager) findViewById(R.id.myorder_pager);
        strip = (ViewPagerIndicator) findViewById(R.id.myorder_indicator);
        inView();
    }

    private void inView() {
        // Label order matters: index 0 is "all", and each later index is the position handed to
        // MyOrderFragment.newInstance for that status page.
        list = new ArrayList<>();
        list.add("全部");
        list.add("待付款");
        list.add("待发货");
        list.add("已发货");
        list.add("待评价");
        list.add("已完成");
        list.add("已取消");
        list.add("已退货");
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(MyOrderActivity.this);
            }
        });
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // runs only the first time a page is needed.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MyOrderFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // The page count follows the label list, so adding a label adds a page and a tab.
                return list.size();
            }
        });
        // Called after the pager's adapter is set, so the indicator receives a pager that already
        // has its pages.
        initViewPagerIndicator();
    }

    private void initViewPagerIndicator() {
        strip.setAdapter(viewpager, new IndicatorAdapter<View>() {
            @Override
            public View getTabView(int position) {
                View view = View.inflate(MyOrderActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                indicatorTv.setText(list.get(position));
                return view;
            }

            @Override
            public void restoreTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                // Unselected tabs go back to dark grey, while highLightTabView paints the selected
                // tab red, the same colour as the index bar.
                indicatorTv.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public void highLightTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#c80005"));
            }

            @Override
            public View getIndexView() {
                View indicator = new View(MyOrderActivity.this);
                // The bar is a quarter of the screen width, for example 270 px on a 1080 px wide
                // screen, even though there are eight tabs; its height is 3 dp converted to
                // pixels.
                int width = ScreenUtils.getScreenWidth(context) / 4;
                int height = MethodUtil.dip2px(MyOrderActivity.this, 3.0F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                indicator.setLayoutParams(params);
                indicator.setBackgroundColor(Color.parseColor("#c80005"));
                return indicator;
            }
        });
    }
}
