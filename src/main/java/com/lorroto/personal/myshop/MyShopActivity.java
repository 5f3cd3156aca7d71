/*
 * Shows the signed-in owner's shop: header details styled with the shop theme color, logo and
 * banner images, and a swipeable pager with one goods page per category. Shop info is requested
 * again on every resume, so changes made in other screens appear on return. The success callback
 * fills the header, replaces the category list, and only then builds the pager adapter and its tab
 * indicator, which both read that same list. One shared click listener handles the back, share,
 * edit-shop and add-commodity taps.
 */
package com.lorroto.personal.myshop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.indicator.IndicatorAdapter;
import com.lorroto.widget.indicator.LazyViewPager;
import com.lorroto.widget.indicator.ViewPagerIndicator;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyShopActivity extends BaseActivity {

    private ImageView bannerimg;
    private RoundedImageView shopimg;
    private TextView shopname, shopweixin, shoptel, shopadress, bianji, tuiguang, addcommodity;
    private ImageButton backbtn;
    private LazyViewPager myshop_vp;
    private ViewPagerIndicator myshop_vp_ind;
    /**
     * Category list shared by the pager adapter and the tab indicator; tab i and page i both read
     * element i.
     */
    private List<ShopInfoResult.DataBean.ThemesBean> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop);
        backbtn = (ImageButton) findViewById(R.id.myshop_back);
        bannerimg = (ImageView) findViewById(R.id.shopedit_banner);
        shopimg = (RoundedImageView) findViewById(R.id.myshop_img);
        addcommodity = (TextView) findViewById(R.id.myshop_addcommodity);
        shopname = (TextView) findViewById(R.id.myshop_name);
        shopweixin = (TextView) findViewById(R.id.myshop_weixin);
        shoptel = (TextView) findViewById(R.id.myshop_tel);
        shopadress = (TextView) findViewById(R.id.myshop_address);
        bianji = (TextView) findViewById(R.id.myshop_bianji);
        tuiguang = (TextView) findViewById(R.id.myshop_tuiguang);
        myshop_vp = (LazyViewPager) findViewById(R.id.myshop_pager);
        myshop_vp_ind = (ViewPagerIndicator) findViewById(R.id.myshop_pager_indicator);
        // Only wires listeners here; data arrives through the request started in onResume.
        inView();
    }

    private void inView() {
        shopimg.setCornerRadius(100);
        shopimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backbtn.setOnClickListener(new MyClick());
        bianji.setOnClickListener(new MyClick());
        tuiguang.setOnClickListener(new MyClick());
        addcommodity.setOnClickListener(new MyClick());
        // Created here so onMySuccess has a list to clear on the first response.
        list = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreate, so the header and
        // categories are fetched again every time the screen returns to the front.
        getrequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so share flows started by the promote button can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initViewPagerIndicator() {
        // Four tabs fit across the screen; the underline built in getIndexView is one quarter of
        // the screen width to match.
        myshop_vp_ind.setVisibleTabCount(4);
        myshop_vp_ind.setmCureentItem(0);
        myshop_vp_ind.setAdapter(myshop_vp, new IndicatorAdapter<View>() {

            @Override
            public View getTabView(int Index) {
                View view = View.inflate(MyShopActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                // Index must be below list.size(), which the pager adapter also uses as its page
                // count.
                indicatorTv.setText(list.get(Index).getName());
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
                View view = new View(MyShopActivity.this);
                // On a 1080-pixel-wide screen the underline is 270 pixels wide and 3dp tall.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 4, MethodUtil.dip2px(MyShopActivity.this, 3));
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.parseColor("#c80005"));
                return view;
            }
        });
        // Moves the indicator back to the first tab each time the pager is rebuilt.
        myshop_vp_ind.scrollToPosition(0);
    }

    private void getrequest() {
        Map<String, String> map = new HashMap<>();
        // Both ids come from stored preferences with 0 as the default and are sent as decimal
        // strings.
        map.put("shop_id", getParam("shop_id", 0) + "");
        map.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/shop/shop_info", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Cleared before parsing so categories from an earlier response are not kept.
                list.clear();
                ShopInfoResult shopInfoResult = new Gson().fromJson(result, ShopInfoResult.class);
                // All six header texts share the theme color; Color.parseColor throws
                // IllegalArgumentException if the string is not a recognized color such as
                // "#RRGGBB".
                shopname.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                shopweixin.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                shoptel.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                shopadress.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                bianji.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                tuiguang.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                shopname.setText(shopInfoResult.getData().getName());
                shopweixin.setText("微信：" + shopInfoResult.getData().getWeixin());
                shoptel.setText("电话：" + shopInfoResult.getData().getContact_tel());
                // Province, city, area and street parts are joined with no separator.
                shopadress.setText("地址：" + shopInfoResult.getData().getProvince_name() + shopInfoResult.getData().getCity_name() + shopInfoResult.getData().getArea_name() + shopInfoResult.getData().getAddress());
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getLogo_path(), shopimg);
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getThemes().getBanner_path(), bannerimg);
                // Without categories, the pager and indicator are not rebuilt.
                if (shopInfoResult.getData().getGoods_cate() != null) {
                    list = shopInfoResult.getData().getGoods_cate();
                    myshop_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            // Each page is a fragment in owner mode (type 2) for one category id,
                            // with the stored shop id and shop_userid 0. MyShopFragment therefore
                            // uses the owner endpoint and the manage adapter.
                            return new MyShopFragment(list.get(position).getId(), 2, getParam("shop_id", 0) + "", 0);
                        }

                        @Override
                        public int getCount() {
                            return list.size();
                        }
                    });
                    // Built after the pager adapter exists, because the indicator binds to
                    // myshop_vp and reads tab titles from list.
                    initViewPagerIndicator();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Ids are tested in separate ifs; each view has one id, so at most one branch runs.
            if (view.getId() == R.id.myshop_back) {
                AppManagerUtil.instance().finishActivity(MyShopActivity.this);
            }
            if (view.getId() == R.id.myshop_tuiguang) {
                // Shares a web link to this shop, built from the stored shop id.
                MethodUtil.share(MyShopActivity.this, "http://app.mall.example/react/#/shop/shop_id/" + getParam("shop_id", 0), "优品商城", "");
            }
            if (view.getId() == R.id.myshop_bianji) {
                startActivity(ShopEditingActivity.class);
            }
            if (view.getId() == R.id.myshop_addcommodity) {
                Intent intent = new Intent(context, AddCommodityActivity.class);
                // Type "1" opens the add form, unlike the "2" plus commodity id that
                // CommodityManageAdapter sends for editing.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        }
    }
}
