/*
 * Lets the shop buy 储备元宝 with money. The header is filled from stored profile values. A POST to
 * point_trade_list supplies the rate text and the package list shown in the grid. Tapping a
 * package fixes the amount and locks the free-entry field. Pressing Sure uses the typed amount
 * instead while the field is still enabled, then posts it to add_point_sells_log to create a
 * pre-order. On code 200 it opens PaymentActivity with the order id, price and type.
 */
package com.lorroto.personal.shopwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.lorroto.personal.shopwallet.adapter.ShopInformationLostTag;
import com.lorroto.personal.shopwallet.result.ShopBuyCreditsResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopBuyCreditsActivity extends BaseActivity {
    private ImageButton backbtn;
    private Button surebtn;
    private EditText intedit;
    private RoundedImageView headimg;
    private TextView nicknametext;
    private TextView balancetext;
    private TextView creditsbalancetext;
    private TextView guizetext;
    private GridView gridView;
    private ShopInformationLostTag lostTag;
    /**
     * Packages from the last successful list request; the grid click handler indexes into this
     * list by position.
     */
    private List<ShopBuyCreditsResult.DataBean.ListsBean> list;
    /**
     * The amount sent when creating the order, set either by a package tap or from the edit field
     * when Sure is pressed. It is text, passed unchanged both to the server and to PaymentActivity
     * as "price".
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buycredits);
        backbtn= (ImageButton) findViewById(R.id.buycredits_back);
        surebtn= (Button) findViewById(R.id.buycredits_sure);
        intedit= (EditText) findViewById(R.id.buycredits_int);
        headimg= (RoundedImageView) findViewById(R.id.buycredits_userimg);
        nicknametext= (TextView) findViewById(R.id.buycredits_nickname);
        balancetext= (TextView) findViewById(R.id.buycredits_yue);
        creditsbalancetext= (TextView) findViewById(R.id.buycredits_chubei);
        guizetext= (TextView) findViewById(R.id.buycredits_guize);
        gridView= (GridView) findViewById(R.id.buycredits_gv);
        inView();
    }

    private void inView() {
        list=new ArrayList<>();
        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) getParam("face",""),headimg);
        nicknametext.setText((String)getParam("username",""));
        // Balances are whatever getParam returns for the stored keys, concatenated as they are,
        // with the empty string as the fallback.
        balancetext.setText("账户余额："+getParam("shop_amount","")+"元");
        creditsbalancetext.setText("储备元宝余额："+getParam("shop_reserve_point",""));
        // Each button gets its own MyClick, which tells them apart by view id.
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        getrequest();
    }

    private void getrequest() {
        Map<String,String> params=new HashMap<>();
        params.put("member_id",""+(int)getParam("id",0));
        VolleyRequestUtil.RequestPost(context,"http://app.walletmall.example/Api/shop/point_trade_list", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ShopBuyCreditsResult shopBuyCreditsResult=new Gson().fromJson(result,ShopBuyCreditsResult.class);
                guizetext.setText("提示：1元能购买\t"+shopBuyCreditsResult.getData().getAmount_to_point()+"\t储备元宝");
                list=shopBuyCreditsResult.getData().getLists();

                // ShopInformationLostTag is built over the grid and the fetched list. The item
                // listener is only attached here, so grid taps before this reply arrives do
                // nothing.
                lostTag=new ShopInformationLostTag(gridView,list);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clearing and then adding keeps exactly one selected package in isSele
                        // before startLoadData is called.
                        lostTag.isSele.clear();
                        lostTag.isSele.add(list.get(position));
                        lostTag.startLoadData();
                        // The edit field is unfocused and disabled so Sure uses this package's
                        // amount. Nothing in this class enables it again, so later taps only
                        // switch between packages.
                        intedit.clearFocus();
                        intedit.setFocusable(false);
                        intedit.setEnabled(false);
                        // The package amount is stored as text, so a package of 50 gives "50".
                        amount=""+list.get(position).getAmount();
                    }
                });
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }
    //生成预定单
    private void getrequestOrder() {
        Map<String,String> params=new HashMap<>();
        params.put("member_id",""+(int)getParam("id",0));
        params.put("amount",amount);
        VolleyRequestUtil.RequestPost(context,"http://app.walletmall.example/Api/order/add_point_sells_log", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                OrderResult orderResult=new Gson().fromJson(result,OrderResult.class);
                if (orderResult.getCode()==200){
                    Intent intent=new Intent(ShopBuyCreditsActivity.this,PaymentActivity.class);
                    intent.putExtra("order_id",orderResult.getData().getId());
                    intent.putExtra("price",amount);
                    // The type extra is forwarded from this activity's own intent, defaulting to 3
                    // when the caller did not supply it.
                    intent.putExtra("type",getIntent().getIntExtra("type",3));
                    startActivity(intent);
                }else {
                    MethodUtil.showToast(orderResult.getMsg(),context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.buycredits_back){
                AppManagerUtil.instance().finishActivity(ShopBuyCreditsActivity.this);
            }
            if (v.getId()==R.id.buycredits_sure){
                // The typed, trimmed text overrides amount only while the field is enabled. Once a
                // package has been tapped, the package amount wins. With no package tapped and an
                // empty field, an empty amount is sent.
                if (intedit.isEnabled()){
                    amount=intedit.getText().toString().trim();
                }
                getrequestOrder();
            }
        }
    }
}
