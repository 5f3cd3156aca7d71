/*
 * Hosts two pages of favorites, goods and shops, in a LazyViewPager with a custom tab indicator.
 * onCreate finds the views and calls inView. inView fills the tab titles, sets a pager adapter
 * that supplies a fresh fragment per position, and then binds the indicator, which builds its tabs
 * from those titles. The indicator colors the selected tab red, the others dark gray, and draws a
 * red bar half the screen wide under the current tab.
 */
package com.lorroto.personal.collect;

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

public class MyCollectActivity extends BaseActivity {
    private ImageButton backbtn;
    /**
     * These are the tab titles, and each index matches a pager position.
     */
    private List<String> list;
    private LazyViewPager mycollect_vp;
    private ViewPagerIndicator mycollect_vp_ind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        backbtn = (ImageButton) findViewById(R.id.mycollect_back);
        mycollect_vp = (LazyViewPager) findViewById(R.id.mycollect_pager);
        mycollect_vp_ind = (ViewPagerIndicator) findViewById(R.id.mycollect_pager_indicator);
        inView();
    }

    private void inView() {
        // The titles are filled before the indicator is bound, since getTabView reads them.
        Indata();
        mycollect_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Position 0 gives the goods fragment. Any other position gives the shop fragment,
                // which with a count of 2 means position 1.
                return i == 0 ? new CommodityCollectFragment() : new ShopCollectFragment();
            }

            @Override
            public int getCount() {
                // The count of 2 matches the two titles and the two fragment kinds.
                return 2;
            }
        });
        initViewPagerIndicator();
        backbtn.setOnClickListener(new MyClick());
    }

    private void Indata() {
        list = new ArrayList<>();
        list.add("我收藏的商品");
        list.add("我收藏的店铺");
    }

    private void initViewPagerIndicator() {
        mycollect_vp_ind.setAdapter(mycollect_vp, new IndicatorAdapter<View>() {
            @Override
            public View getTabView(int position) {
                // A new tab view is inflated for each position, and its text comes from the title
                // list.
                View tabView = View.inflate(MyCollectActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setText(list.get(position));
                return tabView;
            }

            @Override
            public void highLightTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                // The selected tab's text uses the same red as the index bar.
                indicatorTv.setTextColor(Color.parseColor("#c80005"));
            }

            @Override
            public void restoreTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public View getIndexView() {
                View indicator = new View(MyCollectActivity.this);
                // The bar is half the screen wide to span one of two tabs, and 3dp tall after
                // conversion by dip2px. On a 1080-pixel-wide screen the bar is 540 pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(BaseActivity.context) / 2, MethodUtil.dip2px(MyCollectActivity.this, 3.0F));
                indicator.setLayoutParams(params);
                indicator.setBackgroundColor(Color.parseColor("#c80005"));
                return indicator;
            }
        });
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The view id is checked, and only the back button is given this listener, so it
            // closes the activity.
            if (view.getId() == R.id.mycollect_back) {
                AppManagerUtil.instance().finishActivity(MyCollectActivity.this);
            }
        }
    }

}
