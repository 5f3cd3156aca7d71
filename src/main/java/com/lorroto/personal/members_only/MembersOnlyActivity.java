/*
 * Builds the members club screen: one POST with the member id returns profile data, four rank
 * prices and banner ads, parsed with Gson into MembersOnlyResult and kept in a field. Three
 * upgrade images each copy a rank's id and price into rank_id and amount, then post an order; a
 * successful order opens PaymentActivity with the order id and that price. Three info rows open
 * ExplainH5Activity with types 2, 1 and 3 to pick the article. Banner rolling follows the
 * lifecycle: it starts once ads are shown, restarts on later onResume calls and stops in onStop.
 */
package com.lorroto.personal.members_only;

import android.content.Intent;
import android.os.Bundle;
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
import com.lorroto.cart.OrderResult;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPager;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MembersOnlyActivity extends BaseActivity {
    private AdBannerRollPagerView mBannerView;
    //判断是否是第一次加载轮播数据的标志位
    private boolean isFrist = true;
    /**
     * The ad list from the last successful response; onStop also reads it to decide whether
     * rolling has to stop.
     */
    private List<MembersOnlyResult.DataBean.AdvertBean> banners;
    /**
     * Kept after loading so the click handler can read rank ids and prices from it.
     */
    private MembersOnlyResult membersOnlyResult;
    private TextView nickname, rankname, tv_commonprice, tv_vipprice, tv_shopprice, tv_managerprice;
    private ImageButton backbtn;
    private RoundedImageView roundedImageView;
    private RelativeLayout quanfanlayout, quanyilayout, diqulayout;
    private ImageView vip, shop, manager;
    /**
     * rank_id and amount are set together by a click right before getrequestOrder, which sends
     * rank_id and forwards amount to payment.
     */
    private String rank_id;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menberssonly);
        backbtn = (ImageButton) findViewById(R.id.menbersonly_back);
        quanfanlayout = (RelativeLayout) findViewById(R.id.menbersonly_quanfan);
        quanyilayout = (RelativeLayout) findViewById(R.id.menbersonly_quanyi);
        diqulayout = (RelativeLayout) findViewById(R.id.menbersonly_diqu);
        vip = (ImageView) findViewById(R.id.menbersonly_vip);
        shop = (ImageView) findViewById(R.id.menbersonly_shop);
        manager = (ImageView) findViewById(R.id.menbersonly_manager);

//查询view
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.menbersonly_banner);
        roundedImageView = (RoundedImageView) findViewById(R.id.menbersonly_img);
        nickname = (TextView) findViewById(R.id.menbersonly_name);
        rankname = (TextView) findViewById(R.id.menbersonly_rank);
        tv_commonprice = (TextView) findViewById(R.id.menbersonly_commonprice);
        tv_vipprice = (TextView) findViewById(R.id.menbersonly_vipprice);
        tv_shopprice = (TextView) findViewById(R.id.menbersonly_shopprice);
        tv_managerprice = (TextView) findViewById(R.id.menbersonly_managerprice);
        inView();

    }

    //查询view后初始化
    private void inView() {
        // A radius of 100 rounds the avatar into a circle at typical avatar sizes.
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Each view gets its own MyClick instance; they all dispatch on the clicked view's id.
        backbtn.setOnClickListener(new MyClick());
        quanfanlayout.setOnClickListener(new MyClick());
        quanyilayout.setOnClickListener(new MyClick());
        diqulayout.setOnClickListener(new MyClick());
        vip.setOnClickListener(new MyClick());
        shop.setOnClickListener(new MyClick());
        manager.setOnClickListener(new MyClick());
        // The club data is requested only once, when the activity is created.
        getrequest();
    }

    /**
     * 开始轮播
     */
    @Override
    protected void onResume() {

        super.onResume();
        // On the first resume isFrist is still true, so rolling waits until showBannerView has set
        // an adapter; later resumes restart it.
        if (!isFrist)
            mBannerView.startRoll();

    }

    /**
     * 停止轮播
     */

    @Override
    protected void onStop() {
        super.onStop();


        // Rolling is stopped only when banners were loaded, which is when an adapter was set.
        if (banners != null && banners.size() != 0)
            mBannerView.stopRoll();

    }


    /**
     * With a null or empty list nothing is set up and isFrist stays true, so onResume never starts
     * rolling.
     */
    private void showBannerView(final List<MembersOnlyResult.DataBean.AdvertBean> banners) {
        if (null != banners && banners.size() > 0) {

            //设置适配器
            mBannerView.setAdapter(new AdBannerAdapter() {
                @Override
                public int getCount() {
                    // The adapter reads the list passed in, not the field, so it keeps the list it
                    // was built with.
                    return banners.size();
                }

                @Override
                public String getImageUrl(int position) {
                    return banners.get(position).getPicture_path();
                }
            });
            //开始轮播
            mBannerView.startRoll();
            isFrist = false;

            //设置点击事件
            mBannerView.setOnBannerItemClickListener(new AdBannerRollPager.BannerItemClickListener() {
                @Override
                public void clickItem(int position) {


                    // Banner type selects the target: 1 article, 2 shop, 3 commodity (with type
                    // 1), 4 special topic; any other type does nothing on click.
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
     * Handles every clickable view on the screen; the checks are independent ifs, and at most one
     * can match a given view id.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.menbersonly_back) {
                AppManagerUtil.instance().finishActivity(MembersOnlyActivity.this);
            }
            if (v.getId() == R.id.menbersonly_vip) {
                // Ranks are read by list position: 0 common, 1 vip, 2 shop, 3 manager, so the
                // response has to carry at least four ranks.
                rank_id = membersOnlyResult.getData().getRank().get(1).getId() + "";
                amount = membersOnlyResult.getData().getRank().get(1).getPrice();
                getrequestOrder();
            }
            if (v.getId() == R.id.menbersonly_shop) {
                rank_id = membersOnlyResult.getData().getRank().get(2).getId() + "";
                amount = membersOnlyResult.getData().getRank().get(2).getPrice();
                getrequestOrder();
            }
            if (v.getId() == R.id.menbersonly_manager) {
                rank_id = membersOnlyResult.getData().getRank().get(3).getId() + "";
                amount = membersOnlyResult.getData().getRank().get(3).getPrice();
                getrequestOrder();
            }
            if (v.getId() == R.id.menbersonly_quanfan) {
                // Type 2 here, type 1 for the next row and type 3 for the last row;
                // ExplainH5Activity loads a different article for each.
                Intent intent = new Intent(MembersOnlyActivity.this, ExplainH5Activity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
            if (v.getId() == R.id.menbersonly_quanyi) {
                Intent intent = new Intent(MembersOnlyActivity.this, ExplainH5Activity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            if (v.getId() == R.id.menbersonly_diqu) {
                Intent intent = new Intent(MembersOnlyActivity.this, ExplainH5Activity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        }
    }


    /**
     * 获取网络请求
     */
    private void getrequest() {


        Map<String, String> params = new HashMap<String, String>();


        // The member id comes from getParam with a default of 0 and is sent as a string, so "0"
        // goes out when no id is stored.
        params.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(MembersOnlyActivity.context, "http://app.portal.example/Api/club/index", "tag", params, new VolleyListenerInterface(mListener, mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The whole reply is bound to MembersOnlyResult; only code 200 is treated as
                // success.
                membersOnlyResult = new Gson().fromJson(result, MembersOnlyResult.class);

                if (membersOnlyResult.getCode() == 200) {

                    banners = membersOnlyResult.getData().getAdvert();
                    showBannerView(banners);
                    VolleyRequestUtil.getImg(MembersOnlyActivity.context, membersOnlyResult.getData().getMember().getFace(), roundedImageView);
                    nickname.setText(membersOnlyResult.getData().getMember().getUser_name());
                    rankname.setText(membersOnlyResult.getData().getMember().getRank_name());
                    // Each price label is filled from its fixed rank position, the same mapping
                    // the click handler uses to choose rank_id.
                    tv_managerprice.setText(membersOnlyResult.getData().getRank().get(3).getPrice());
                    tv_shopprice.setText(membersOnlyResult.getData().getRank().get(2).getPrice());
                    tv_vipprice.setText(membersOnlyResult.getData().getRank().get(1).getPrice());
                    tv_commonprice.setText(membersOnlyResult.getData().getRank().get(0).getPrice());

                } else {
                    // On a non-200 code the server's message is toasted, and the profile, prices
                    // and banner stay empty.
                    MethodUtil.showToast(membersOnlyResult.getMsg(), context);
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                // Transport errors are turned into a readable message by VolleyErrorHelper.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }

        });


    }

    /**
     * Posts a rank-upgrade order for the current rank_id, which a click has to set before this
     * runs.
     */
    private void getrequestOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("rank_id", rank_id);

        VolleyRequestUtil.RequestPost(context, "http://app.portal.example/Api/order/add_rank_order", "tag", params, new VolleyListenerInterface(mListener, mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                OrderResult orderResult = new Gson().fromJson(result, OrderResult.class);
                // Only code 200 opens payment; otherwise the server message is toasted and the
                // screen stays.
                if (orderResult.getCode() == 200) {

                    Intent intent = new Intent(MembersOnlyActivity.this, PaymentActivity.class);
                    intent.putExtra("order_id", orderResult.getData().getId());
                    // The price shown to the payer is the amount copied from the rank list at
                    // click time, not a value from the order reply.
                    intent.putExtra("price", amount);
                    // Passes on this activity's own "type" extra, or 4 when it was started without
                    // one.
                    intent.putExtra("type", getIntent().getIntExtra("type", 4));
                    startActivity(intent);
                } else {
                    MethodUtil.showToast(orderResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }

        });
    }

}
