/*
 * Shows one shop's detail page: each time the screen resumes it posts the shop id from the
 * launching intent and the stored member id, parses the JSON reply into a ShopInfoResult, and
 * fills the name, contact lines, logo, banner, theme text color, collect icon and a tabbed pager
 * with one fragment per goods category. The adapter built in inView, the tab indicator and the
 * click handler all read the shared fields list, shopInfoResult and iscollect, so the adapter must
 * exist before the first reply arrives. A follow-up post toggles whether the member collects the
 * shop, and the icon flips to match.
 */
package com.lorroto.home.shoping;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.lorroto.personal.myshop.MyShopFragment;
import com.lorroto.personal.myshop.ShopInfoResult;
import com.lorroto.start.CodeResult;
import com.lorroto.start.RegisterActivity;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.indicator.IndicatorAdapter;
import com.lorroto.widget.indicator.LazyViewPager;
import com.lorroto.widget.indicator.ViewPagerIndicator;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailsActivity extends BaseActivity {

    private ImageButton backbtn;
    private ImageButton buhaobtn;
    private ImageButton collectbtn;
    /**
     * Mirrors the server's collection flag after each load and is flipped locally after each
     * successful collect request; it decides which icon is shown.
     */
    private boolean iscollect;
    private ImageView bannerimg;
    private RoundedImageView shopimg;

    private LazyViewPager shopdetails_vp;
    private ViewPagerIndicator shopdetails_vp_ind;
    private TextView shopname;
    private TextView shopweixin;
    private TextView shoptel;
    private TextView shopadress;
    /**
     * Goods categories backing both the pager adapter and the tab titles; it is empty until a
     * reply with categories arrives.
     */
    private List<ShopInfoResult.DataBean.ThemesBean> list;
    /**
     * Latest parsed shop reply; it stays null until the first successful load, which the call
     * button checks.
     */
    private ShopInfoResult shopInfoResult;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetails);
        backbtn = (ImageButton) findViewById(R.id.shopdetails_back);
        buhaobtn = (ImageButton) findViewById(R.id.shopdetails_bohao);
        collectbtn = (ImageButton) findViewById(R.id.shopdetails_guanzhu);
        bannerimg = (ImageView) findViewById(R.id.shopdetails_banner);
        shopimg = (RoundedImageView) findViewById(R.id.shopdetails_img);
        shopdetails_vp = (LazyViewPager) findViewById(R.id.shopdetails_pager);
        shopdetails_vp_ind = (ViewPagerIndicator) findViewById(R.id.shopdetails_pager_indicator);
        shopname = (TextView) findViewById(R.id.shopdetails_name);
        shopweixin = (TextView) findViewById(R.id.shopdetails_weixin);
        shoptel = (TextView) findViewById(R.id.shopdetails_tel);
        shopadress = (TextView) findViewById(R.id.shopdetails_address);

        // Runs after every view lookup, because inView configures shopimg and the buttons, and
        // those fields would still be null before this point.
        inView();

    }

    private void inView() {
        shopimg.setCornerRadius(100);
        shopimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        backbtn.setOnClickListener(new MyClick());
        buhaobtn.setOnClickListener(new MyClick());
        collectbtn.setOnClickListener(new MyClick());
        // An empty list gives the adapter a page count of 0, so nothing is built before data
        // exists.
        list = new ArrayList<>();

        // The adapter reads the list and shopInfoResult fields each time it is called, so it sees
        // the list that getrequest assigns later without being rebuilt.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {

                // Each page gets its category id, the constant 1, this shop's id as a string and
                // the shop's member id; shopInfoResult is non-null here because the adapter is
                // attached only after a reply is parsed.
                return new MyShopFragment(list.get(i).getId(), 1, shopInfoResult.getData().getId() + "", shopInfoResult.getData().getMember_id());
            }


            @Override
            public int getCount() {
                return list.size();
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The shop is reloaded on every return to the foreground, so the collect state is
        // refreshed, for example after coming back from the register screen.
        getrequest();
    }

    /**
     * Called after every successful load, so the tabs are rebuilt from the current category list.
     */
    private void initViewPagerIndicator() {
        shopdetails_vp_ind.setAdapter(shopdetails_vp, new IndicatorAdapter<View>() {
            /**
             * 创建导航条
             */
            @Override
            public View getTabView(int position) {
                View view = View.inflate(ShopDetailsActivity.this, R.layout.item_shopdetails_vp_int, null);
                TextView indicatorTv = (TextView) view.findViewById(R.id.vo_int_classify);
                // Skips the title when there are no categories, which keeps list.get from
                // throwing.
                if (list.size() != 0) {
                    indicatorTv.setText(list.get(position).getName());
                }
                return view;
            }

            /**
             * 高亮设置
             */
            @Override
            public void highLightTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#c80005"));

            }

            /**
             * 默认设置
             */
            @Override
            public void restoreTabView(View tabView) {
                TextView indicatorTv = (TextView) tabView.findViewById(R.id.vo_int_classify);
                indicatorTv.setTextColor(Color.parseColor("#333333"));
            }


            /**
             * 指示器
             */
            @Override
            public View getIndexView() {
                View view = new View(ShopDetailsActivity.this);
                // The bar is a quarter of the screen wide and 3 dp high; on a 1080 px wide screen
                // that is 270 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 4, MethodUtil.dip2px(ShopDetailsActivity.this, 3));
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.parseColor("#c80005"));
                return view;
            }
        });
    }

    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        // Both ids fall back to 0 when the intent extra or stored value is missing.
        params.put("shop_id", getIntent().getIntExtra("shop_id", 0) + "");
        params.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://mall.example/Api/shop/shop_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {


                // Empties the old list first; if the reply has no goods_cate, the pager is left
                // with this emptied list.
                list.clear();
                shopInfoResult = new Gson().fromJson(result, ShopInfoResult.class);
                // The theme color is applied only when it is present and non-empty;
                // Color.parseColor accepts forms such as #RRGGBB and throws on anything it cannot
                // parse.
                if (shopInfoResult.getData().getThemes().getColor() != null) {
                    if (!shopInfoResult.getData().getThemes().getColor().equals("")) {
                        shopname.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                        shopweixin.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                        shoptel.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                        shopadress.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                    }
                }
                shopname.setText(shopInfoResult.getData().getName());
                shopweixin.setText("微信：" + shopInfoResult.getData().getWeixin());
                shoptel.setText("电话：" + shopInfoResult.getData().getContact_tel());
                // Province, city, area and street address are joined with no separator between
                // them.
                shopadress.setText("地址：" + shopInfoResult.getData().getProvince_name()
                        + shopInfoResult.getData().getCity_name()
                        + shopInfoResult.getData().getArea_name()
                        + shopInfoResult.getData().getAddress());
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getLogo_path(), shopimg);
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getThemes().getBanner_path(), bannerimg);
                if (shopInfoResult.getData().getGoods_cate() != null) {
                    list = shopInfoResult.getData().getGoods_cate();
                    // A pager with no child views is treated as never filled, so the adapter is
                    // attached once; later loads only ask the adapter to re-read its count.
                    if (shopdetails_vp.getChildCount() == 0) {
                        shopdetails_vp.setAdapter(fragmentPagerAdapter);
                    } else {
                        fragmentPagerAdapter.notifyDataSetChanged();
                    }

                    initViewPagerIndicator();


                }
                // A flag of 0 means not collected; any other value counts as collected.
                if (shopInfoResult.getData().getIs_collection() == 0) {
                    iscollect = false;
                    collectbtn.setImageResource(R.mipmap.guanzhu);

                } else {
                    iscollect = true;
                    collectbtn.setImageResource(R.mipmap.guanzhu_true);
                }
				// The progress dialog is closed only on this success path.
				DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {

                // On a failed request only a toast is shown and the page keeps whatever it showed
                // before.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });

    }

    /**
     * 取消或收藏
     */
    private void getRequestCollect() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("shop_id", getIntent().getIntExtra("shop_id", 0) + "");
        // Posts the same member and shop ids used by the info request; the reply's message is
        // shown as a toast.
        VolleyRequestUtil.RequestPost(context, "http://mall.example/Api/shop/collection", "tag",
                params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        MethodUtil.showToast(codeResult.getMsg(), context);
                        // The local flag and icon are flipped on any reply that reaches
                        // onMySuccess, whatever code the reply carries.
                        if (iscollect) {
                            iscollect = false;
                            collectbtn.setImageResource(R.mipmap.guanzhu);

                        } else {
                            iscollect = true;
                            collectbtn.setImageResource(R.mipmap.guanzhu_true);

                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

    /**
     * One listener class serves all three buttons, told apart by view id; each id check is
     * independent.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.shopdetails_back) {
                // The activity is closed through AppManagerUtil instead of being finished
                // directly.
                AppManagerUtil.instance().finishActivity(ShopDetailsActivity.this);
            }
            // The number is known only once the shop info has come.
            if (v.getId() == R.id.shopdetails_bohao && shopInfoResult != null) {
                // ACTION_CALL places the call straight away rather than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + shopInfoResult.getData().getContact_tel())); //设置电话号码
                // Starting only when some app can handle the intent avoids an
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            if (v.getId() == R.id.shopdetails_guanzhu) {
                // A stored id of 0 is treated as not signed in, so the register screen opens
                // instead of the collect request.
                if (((Integer) getParam("id", 0)) == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    getRequestCollect();
                }

            }
        }
    }
}
