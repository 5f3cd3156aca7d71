/*
 * Shows a shop account's balances and sends each tap to a related screen. onCreate binds the
 * layout views, and inView attaches a click handler to every tappable one. onResume calls
 * getrequest every time the screen comes to the front, so the figures are fetched again after a
 * child screen closes. getrequest posts the stored member id and parses the JSON reply with Gson
 * into MyWalletResult. It then writes the amounts into the text views and also stores them with
 * saveParam under keys starting with shop_. MyClick dispatches on the view id, and most ledger
 * labels open ShopWalletDetailsActivity with a type extra.
 */
package com.lorroto.personal.shopwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.TianExchangeActivity;
import com.lorroto.personal.shopwallet.result.MyWalletResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields ending in text are display-only values filled by getrequest, while fields ending in btn
 * are tap targets handled by MyClick.
 */
public class ShopWalletActivity extends BaseActivity {
    private ImageButton backbtn;
    private TextView bankcardbtn;//银行卡

    private TextView yuetext;//余额
    private TextView tixianbtn;//提现
    private TextView mingxibtn;//余额明细

    /**
     * Six value views, each paired with the matching label view declared below, which opens that
     * value's history.
     */
    private TextView daifantext;//待返天元
    private TextView yifantext;//已返地元
    private TextView chubeitext;//储备元宝
    private TextView guquantext;//股权
    private TextView cishantext;//慈善
    private TextView baoxiantext;//保险

    private TextView daifanbtn;//待返天元
    private TextView yifanbtn;//已返地元
    private TextView chubeibtn;//储备元宝
    private TextView guquanbtn;//股权
    private TextView cishanbtn;//慈善
    private TextView baoxianbtn;//保险

    /**
     * Image tap targets for the three exchange flows; only their clicks are handled, and nothing
     * from the reply is written to them.
     */
    private ImageView buycreditsbtn;//购买提货券
    private ImageView creditsexchangebtn;//兑换提货券
    private ImageView tianexchangebtn;//转地为天

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call, because the lookups search
        // this content view and would return null otherwise.
        setContentView(R.layout.activityshopwallet);
        backbtn= (ImageButton) findViewById(R.id.shopwallet_back);
        buycreditsbtn= (ImageView) findViewById(R.id.shopwallet_buycredits);
        creditsexchangebtn= (ImageView) findViewById(R.id.shopwallet_creditsexchange);
        tianexchangebtn= (ImageView) findViewById(R.id.shopwallet_tianexchange);
        bankcardbtn= (TextView) findViewById(R.id.shopwallet_bankcard);

        yuetext= (TextView) findViewById(R.id.shopwallet_yuetext);
        tixianbtn= (TextView) findViewById(R.id.shopwallet_tixian);
        mingxibtn= (TextView) findViewById(R.id.shopwallet_yuemingxi);

        daifanbtn= (TextView) findViewById(R.id.shopwallet_daifan);
        daifantext= (TextView) findViewById(R.id.shopwallet_daifantext);
        yifantext= (TextView) findViewById(R.id.shopwallet_yifantext);
        chubeitext= (TextView) findViewById(R.id.shopwallet_chubeitext);
        yifanbtn= (TextView) findViewById(R.id.shopwallet_yifan);
        chubeibtn= (TextView) findViewById(R.id.shopwallet_chubei);

        guquanbtn= (TextView) findViewById(R.id.shopwallet_guquan);
        guquantext= (TextView) findViewById(R.id.shopwallet_guquantext);

        cishanbtn= (TextView) findViewById(R.id.shopwallet_cishan);
        cishantext= (TextView) findViewById(R.id.shopwallet_cishantext);

        baoxianbtn= (TextView) findViewById(R.id.shopwallet_baoxian);
        baoxiantext= (TextView) findViewById(R.id.shopwallet_baoxiantext);


        // Runs after every lookup above, because inView dereferences each of these fields when it
        // attaches listeners.
        inView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate covers both the first display and every return
        // from a screen opened by MyClick, such as withdrawal.
        getrequest();
    }

    private void inView(){
        // A separate MyClick is created per view, but MyClick holds no state, so every instance
        // behaves the same.
        backbtn.setOnClickListener(new MyClick());
        bankcardbtn.setOnClickListener(new MyClick());
        tixianbtn.setOnClickListener(new MyClick());
        mingxibtn.setOnClickListener(new MyClick());
        daifanbtn.setOnClickListener(new MyClick());
        yifanbtn.setOnClickListener(new MyClick());
        chubeibtn.setOnClickListener(new MyClick());
        guquanbtn.setOnClickListener(new MyClick());
        cishanbtn.setOnClickListener(new MyClick());
        baoxianbtn.setOnClickListener(new MyClick());
        creditsexchangebtn.setOnClickListener(new MyClick());
        buycreditsbtn.setOnClickListener(new MyClick());
        tianexchangebtn.setOnClickListener(new MyClick());

    }
    /**
     * Posts the member id to the account endpoint and fills the value views from the reply; only
     * this callback ever changes them.
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<String, String>();
        // getParam is given 0 as its default, and the result is cast to int and turned into text,
        // so a stored id of 42 is sent as "42".
        params.put("member_id","" +(int)getParam("id",0));
        // The anonymous listener receives the raw response body in onMySuccess and a VolleyError
        // in onMyError; both update only this activity's views.
        VolleyRequestUtil.RequestPost(context, "http://app.walletservice.example/Api/shop/shop_account", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyWalletResult myWalletResult = new Gson().fromJson(result, MyWalletResult.class);
                // Only code 200 counts as success; any other code falls through to the toast
                // branch.
                if (myWalletResult.getCode()== 200) {
                    // Money-like amounts get the 元 suffix appended, whereas the three point values
                    // below are shown exactly as received.
                    yuetext.setText(myWalletResult.getData().getAmount()+"元");
                    daifantext.setText(myWalletResult.getData().getReturn_point());
                    yifantext.setText(myWalletResult.getData().getPoint());
                    chubeitext.setText(myWalletResult.getData().getReserve_point());
                    guquantext.setText(myWalletResult.getData().getStock()+"元");
                    cishantext.setText(myWalletResult.getData().getLove_fund()+"元");
                    baoxiantext.setText(myWalletResult.getData().getInsurance()+"元");
                    // The same seven values are persisted only on success, so a failed reply
                    // leaves the previously saved values in place.
                    saveParam("shop_amount",myWalletResult.getData().getAmount());
                    saveParam("shop_insurance",myWalletResult.getData().getInsurance());
                    saveParam("shop_stock",myWalletResult.getData().getStock());
                    saveParam("shop_love_fund",myWalletResult.getData().getLove_fund());
                    saveParam("shop_point",myWalletResult.getData().getPoint());
                    saveParam("shop_return_point",myWalletResult.getData().getReturn_point());
                    saveParam("shop_reserve_point",myWalletResult.getData().getReserve_point());


                } else {
                    // The server's msg is shown, and the views keep whatever they displayed
                    // before.
                    MethodUtil.showToast(myWalletResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network and HTTP failures are turned into readable text by VolleyErrorHelper
                // before being toasted.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }
    /**
     * Each branch is a separate if, but every view has a distinct id, so one click matches at most
     * one branch.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.shopwallet_back){
                // Closes this screen through AppManagerUtil, which is given this activity
                // explicitly.
                AppManagerUtil.instance().finishActivity(ShopWalletActivity.this);
            }
            if (v.getId()==R.id.shopwallet_tixian){
                // startActivity with a Class is used where the target screen needs no extras.
                startActivity(ShopWithdrawCashActivity.class);
            }
            if (v.getId()==R.id.shopwallet_yuemingxi){
                startActivity(ShopBalancedetailsActivity.class);
            }
            // The type strings sent here must match the ones ShopWalletDetailsActivity checks in
            // inData, or the detail screen shows no title and makes no request.
            if (v.getId()==R.id.shopwallet_yifan){
                Intent intent=new Intent(ShopWalletActivity.this,ShopWalletDetailsActivity.class);
                intent.putExtra("type","yifan");
                startActivity(intent);
            }
            if (v.getId()==R.id.shopwallet_daifan){
                Intent intent=new Intent(ShopWalletActivity.this,ShopWalletDetailsActivity.class);
                intent.putExtra("type","daifan");
                startActivity(intent);
            }
            if (v.getId()==R.id.shopwallet_chubei){
                Intent intent=new Intent(ShopWalletActivity.this,ShopWalletDetailsActivity.class);
                intent.putExtra("type","chubei");
                startActivity(intent);
            }
            if (v.getId()==R.id.shopwallet_guquan){
                Intent intent=new Intent(ShopWalletActivity.this,ShopWalletDetailsActivity.class);
                // The guquan label sends "gufen", not "guquan"; the detail screen checks for
                // "gufen".
                intent.putExtra("type","gufen");
                startActivity(intent);
            }
            if (v.getId()==R.id.shopwallet_cishan){
                Intent intent=new Intent(ShopWalletActivity.this,ShopWalletDetailsActivity.class);
                intent.putExtra("type","cishan");
                startActivity(intent);
            }
            if (v.getId()==R.id.shopwallet_baoxian){
                // The insurance label opens GiveInsureActivity instead of the shared detail
                // screen.
                startActivity(GiveInsureActivity.class);
            }
            if (v.getId()==R.id.shopwallet_bankcard){
                startActivity(ShopBankCardActivity.class);
            }
            if (v.getId()==R.id.shopwallet_buycredits){
                startActivity(ShopBuyCreditsActivity.class);
            }
            if (v.getId()==R.id.shopwallet_creditsexchange){
                startActivity(ShopCreditsExchangeActivity.class);
            }
            // TianExchangeActivity comes from the mywallet package, and the only data passed is
            // the type extra "shopwallet".
            if (v.getId()==R.id.shopwallet_tianexchange){
                Intent intent=new Intent(ShopWalletActivity.this,TianExchangeActivity.class);
                intent.putExtra("type","shopwallet");
                startActivity(intent);
            }
        }
    }
}
