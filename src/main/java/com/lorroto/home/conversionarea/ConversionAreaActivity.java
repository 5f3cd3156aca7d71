/*
 * Drives a screen with a rolling advert banner above a three-tab pager. onCreate binds the views
 * and sends one GET for adverts, and inView builds the pager from both request callbacks, so the
 * tabs appear only after that call returns. A response with code 200 replaces the banners field
 * and hands it to showBannerView. That method installs the banner adapter, starts rolling and
 * clears isFrist. onResume and onStop then restart and stop the roll, using isFrist and the banner
 * count to tell whether a banner was ever installed.
 */
package com.lorroto.home.conversionarea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.experience.AdvertResult;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.widget.PagerSlidingTabStrip;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPager;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversionAreaActivity extends BaseActivity {

    private AdBannerRollPagerView mBannerView;
    private ViewPager viewpager;
    private PagerSlidingTabStrip strip;
    /**
     * Starts empty so onStop can check its size before any response arrives; a 200 advert response
     * replaces it with the server's list.
     */
    private List<AdvertResult.DataBean> banners;
    /**
     * Stays true until showBannerView has started the roll once. The first onResume comes before
     * the advert response, so onResume checks this flag to skip a banner that has no adapter yet.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversionarea);
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.conversionarea_toppager);
        viewpager = (ViewPager) findViewById(R.id.conversionarea_btnpager);
        strip = (PagerSlidingTabStrip) findViewById(R.id.conversionarea_tabstrip);
        banners = new ArrayList<>();
        findViewById(R.id.conversionarea_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(ConversionAreaActivity.this);
            }
        });
        // Tabs are not built here; the pager stays empty until the advert request succeeds or
        // fails and its callback calls inView.
        getrequestAdvert();
    }

    //重写方法 打开广告的循环播放
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the roll on each later resume, for example after returning from a screen opened
        // by a banner tap, because onStop halted it.
        if (!isFrist) {
            mBannerView.startRoll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A non-empty list means showBannerView installed an adapter and started rolling, so only
        // then is there a roll to stop.
        if (banners.size() != 0) {
            mBannerView.stopRoll();
        }

    }

    /**
     * FragmentPagerAdapter calls getItem the first time a position is needed and passes the
     * position as the fragment's index: 0 and 1 become list pages and 2 becomes the web page.
     */
    private void inView() {
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Positions 0 and 1 have their own titles; any other position, here only 2, gets
                // the third.
                return position == 0 ? "兑换商品" : position == 1 ? "兑换记录" : "兑换介绍";
            }

            @Override
            public Fragment getItem(int i) {
                return ConversionAreaFragment.newInstance(i);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // The strip is bound to the pager after the pager's adapter is set, then styled with
        // colors from resources.
        strip.setShouldExpand(true);
        strip.setViewPager(viewpager);
        strip.setDividerColorResource(R.color.no_color);
        strip.setUnderlineHeight(2);
        strip.setUnderlineColorResource(R.color.fenge_color);
        strip.setIndicatorHeight(6);
        strip.setIndicatorColorResource(R.color.main_color);

        strip.setSelectedTextColorResource(R.color.main_color);
    }

    /**
     * The parameter shadows the field, and callers pass the field itself, so the adapter and the
     * click handler read the same list. A null or empty list installs nothing and leaves isFrist
     * true, so onResume never starts a roll.
     */
    private void showBannerView(final List<AdvertResult.DataBean> banners) {
        if (banners != null && banners.size() > 0) {
            mBannerView.setAdapter(new AdBannerAdapter() {

                //获取有多少个item
                @Override
                public int getCount() {
                    return banners.size();
                }

                //设置图片路径
                @Override
                public String getImageUrl(int position) {
                    return banners.get(position).getPicture_path();
                }
            });

            // Rolling starts here because the first onResume has already skipped it while isFrist
            // was true.
            mBannerView.startRoll();
            isFrist = false;

            //设置点击事件
            mBannerView.setOnBannerItemClickListener(new AdBannerRollPager.BannerItemClickListener() {

                @Override
                public void clickItem(int position) {
                    // The banner's type picks the target screen, which gets the link id as its id
                    // extra: 1 article, 2 shop, 3 commodity (plus type 1), 4 topic. Any other type
                    // ignores the tap.
                    if (banners.get(position).getType() == 1) {
                        Intent intent = new Intent(context, ArticleActivity.class);
                        intent.putExtra("article_id", banners.get(position).getLink_id());
                        startActivity(intent);
                    } else if (banners.get(position).getType() == 2) {
                        Intent intent = new Intent(context, ShopDetailsActivity.class);
                        intent.putExtra("shop_id", banners.get(position).getLink_id());
                        startActivity(intent);
                    } else if (banners.get(position).getType() == 3) {
                        Intent intent = new Intent(context, CommodityDtailsActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("commodity_id", banners.get(position).getLink_id());
                        startActivity(intent);
                    } else if (banners.get(position).getType() == 4) {
                        Intent intent = new Intent(context, SpecialShopActivity.class);
                        intent.putExtra("topic_id", banners.get(position).getLink_id());
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * 获取广告列表
     */
    private void getrequestAdvert() {
        VolleyRequestUtil.RequestGet(context, "http://app.shop.example/Api/goods/point_advert",
                "tag",
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        AdvertResult advertResult = new Gson().fromJson(result, AdvertResult.class);
                        // Any code other than 200 shows the server's message and leaves the banner
                        // without an adapter.
                        if (advertResult.getCode() == 200) {
                            banners = advertResult.getData();
                            showBannerView(banners);
                        } else {
                            MethodUtil.showToast(advertResult.getMsg(), context);
                        }
                        inView();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                        inView();
                    }
                });
    }
}
