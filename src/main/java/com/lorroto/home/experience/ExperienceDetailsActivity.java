/*
 * Shows one redeemable item, fetched by id from one of two server endpoints chosen by the "type"
 * extra, and lets the user pick a quantity before moving to order confirmation. onCreate binds the
 * views, inView reads the extras and attaches listeners, and inData shows a progress dialog and
 * starts the POST. The request callback fills the banner, text fields and HTML description, then
 * dismisses the dialog. The parsed response is kept in commodityResult and handed to the
 * confirmation screen, so that screen receives item data only after a successful response.
 */
package com.lorroto.home.experience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.cart.OrderSureActivity;
import com.lorroto.home.conversionarea.ConversionDetailsResult;
import com.lorroto.start.RegisterActivity;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperienceDetailsActivity extends BaseActivity {
    private ImageButton backbtn;//返回
    private TextView titletext;//标题
    private ImageView jiaimg,jianimg;//加减按钮
    private TextView goodsname, goodsprice, fukuannum, kucunnum, wuliu, commoditynum//商品名称价格,付款数量
            , introducetext;//介绍
    private WebView webView;//webview
    private AdBannerRollPagerView mBannerView;
    private Button conversionbtn;
    /**
     * Decimal string of the int "goods_id" extra; an absent extra gives "0".
     */
    private String goods_id;
    /**
     * Stays null until a response arrives; it is then passed whole to OrderSureActivity under the
     * key "info".
     */
    private ConversionDetailsResult commodityResult;
    /**
     * Quantity shown in commoditynum; it starts at 1 and the minus button never takes it below 1.
     */
    private int num = 1;
    /**
     * Starts empty and is replaced by the response's picture list on success.
     */
    private List<ConversionDetailsResult.DataBean.PicturesBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_experiencedetails);
        conversionbtn = (Button) findViewById(R.id.experiencedetails_conversion);
        backbtn = (ImageButton) findViewById(R.id.experiencedetails_back);
        jiaimg = (ImageView) findViewById(R.id.experiencedetails_jia);
        jianimg = (ImageView) findViewById(R.id.experiencedetails_jian);
        titletext = (TextView) findViewById(R.id.experiencedetails_title);
        goodsname = (TextView) findViewById(R.id.experiencedetails_commodityname);
        goodsprice = (TextView) findViewById(R.id.experiencedetails_commodityprice);
        fukuannum = (TextView) findViewById(R.id.experiencedetails_fukuannum);
        kucunnum = (TextView) findViewById(R.id.experiencedetails_kucunnum);
        wuliu = (TextView) findViewById(R.id.experiencedetails_wuliu);
        commoditynum = (TextView) findViewById(R.id.experiencedetails_commoditynum);
        introducetext = (TextView) findViewById(R.id.experiencedetails_introducetext);
        webView = (WebView) findViewById(R.id.commoditydetails_webview);
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.experiencedetails_pager);
        inView();
    }

    private void inView() {
        // Type 1 selects the point-goods area; any other value, including a missing extra, keeps
        // the layout's title and uses the coins endpoint and labels.
        if (getIntent().getIntExtra("type", 0) == 1) {
            titletext.setText("兑换区");
        }
        // For example, an extra of 15 gives "15".
        goods_id = getIntent().getIntExtra("goods_id", 0) + "";
        backbtn.setOnClickListener(new MyClick());
        jiaimg.setOnClickListener(new MyClick());
        jianimg.setOnClickListener(new MyClick());
        conversionbtn.setOnClickListener(new MyClick());
        inData();
    }

    private void inData() {
        list = new ArrayList<>();
        // Dismissed in both the success and error callbacks of getrequest, so it does not stay on
        // screen after the request ends.
        DialogUitl.showProgressDialog(this, "拼命加载中...");
        getrequest();
    }
    private void showBannerView(final List<ConversionDetailsResult.DataBean.PicturesBean> banners) {
        // With a null or empty list the banner gets no adapter and never starts rolling.
        if (banners == null || banners.size() <= 0) {
            return;
        }
        mBannerView.setAdapter(new AdBannerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public String getImageUrl(int position) {
                // Each picture's pic value is appended to the uploads base, so "a.jpg" becomes
                // ".../uploads/image/a.jpg".
                return "http://app.shop.example/uploads/image/" + banners.get(position).getPic();
            }
        });
        mBannerView.startRoll();
    }
    private void getrequest() {
        String path = "http://app.shop.example/Api/goods/coins_goods_info";
        // Uses the same type check as the title, so the title, endpoint and price unit always
        // agree.
        if (getIntent().getIntExtra("type", 0) == 1) {
            path = "http://app.shop.example/Api/goods/point_goods_info";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("goods_id", goods_id);
        // Sends goods_id as a form parameter; the callback runs once with either a parsed success
        // or a Volley error.
        VolleyRequestUtil.RequestPost(context, path, "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                commodityResult = new Gson().fromJson(result, ConversionDetailsResult.class);
                // Only code 200 fills the screen; any other code shows the server's msg and leaves
                // the layout's default texts.
                if (commodityResult.getCode() == 200) {
                    list = commodityResult.getData().getPictures();
                    showBannerView(list);
                    goodsname.setText("商品名称：" + commodityResult.getData().getGoods_name());
                    if (getIntent().getIntExtra("type", 0) == 1) {
                        // The unit label depends on type; the tab characters only separate the
                        // number from the unit.
                        goodsprice.setText(commodityResult.getData().getPrice() + "	" + "	天元宝");
                    } else {

                        goodsprice.setText(commodityResult.getData().getPrice() + "	" + "	体验币");
                    }
                    fukuannum.setText("已有	" + commodityResult.getData().getSells_count() + "	人兑换");
                    kucunnum.setText("库存	" + commodityResult.getData().getGoods_number() + "	件");
                    wuliu.setText("物流费用：" + commodityResult.getData().getShipping_fee());
                    introducetext.setText(commodityResult.getData().getIntro());
                    // The description HTML refers to images by site-relative paths; rewriting them
                    // to absolute URLs lets them load, since the page is loaded with a null base
                    // URL.
                    String html = commodityResult.getData().getContent()
                            .replace("/uploads/image/", "http://app.shop.example/uploads/image/");
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else
                    MethodUtil.showToast(commodityResult.getMsg(), context);

                // Runs after both branches, so a non-200 code also closes the dialog.
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // These are separate ifs, but a view has one id, so at most one branch runs per click.
            if (v.getId() == R.id.experiencedetails_back) {
                AppManagerUtil.instance().finishActivity(ExperienceDetailsActivity.class);
            }
            if (v.getId() == R.id.experiencedetails_jia) {
                num += 1;
                commoditynum.setText(num + "");
            }
            if (v.getId() == R.id.experiencedetails_jian) {
                // At 1 a tap does nothing, which keeps the quantity positive.
                if (num > 1) {
                    num -= 1;
                    commoditynum.setText(num + "");
                }
            }
            if (v.getId() == R.id.experiencedetails_conversion) {
                // A stored "id" of 0 sends the user to registration instead of ordering.
                if ((int) getParam("id", 0) == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    Intent intent = new Intent(ExperienceDetailsActivity.this, OrderSureActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("info", commodityResult);
                    intent.putExtras(b);
                    // Passes type on so the confirmation screen knows which area the item came
                    // from.
                    intent.putExtra("type", getIntent().getIntExtra("type", 0));
                    startActivity(intent);
                }
            }
        }

    }
}
