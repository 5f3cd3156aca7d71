/*
 * Shows the member's wallet balances and opens the wallet's sub-screens. Every time the screen
 * resumes it posts the member id to the account endpoint. On code 200 it fills the balance texts
 * and passes amount, point, reserve_point, return_point and insurance to saveParam; other codes
 * show the server message. onCreate binds the views and inView attaches a MyClick handler to each
 * tappable view. MyClick opens the matching screen and adds a "type" extra where one screen serves
 * several rows.
 */
package com.lorroto.personal.mywallet;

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
import com.lorroto.personal.mywallet.result.MyWalletResult;
import com.lorroto.personal.shopwallet.ShopWalletActivity;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class MyWalletActivity extends BaseActivity {
    private ImageButton backbtn;
    /**
     * Tappable rows that open sub-screens, as wired in inView.
     */
    private TextView bankcardbtn, tixianbtn, mingxibtn, shopwalletbtn, daifanbtn, yifanbtn, guquanbtn, cishanbtn, baoxianbtn;
    /**
     * Value labels filled by getrequest; each sits beside the row of the same prefix.
     */
    private TextView yuetext, daifantext, yifantext, guquantext, cishantext, baoxiantext;
    private ImageView creditsexchangebtn, buyinsurancebtn, tianexchangebtn, exchangeinsurancebtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        backbtn = (ImageButton) findViewById(R.id.mywallet_back);
        creditsexchangebtn = (ImageView) findViewById(R.id.mywallet_creditsexchange);
        buyinsurancebtn = (ImageView) findViewById(R.id.mywalle_buyinsurance);
        tianexchangebtn = (ImageView) findViewById(R.id.mywallet_tianexchange);
        exchangeinsurancebtn = (ImageView) findViewById(R.id.mywalle_exchangeinsurance);
        bankcardbtn = (TextView) findViewById(R.id.mywallet_bankcard);
        yuetext = (TextView) findViewById(R.id.mywallet_yuetext);
        tixianbtn = (TextView) findViewById(R.id.mywallet_tixian);
        mingxibtn = (TextView) findViewById(R.id.mywallet_yuemingxi);
        shopwalletbtn = (TextView) findViewById(R.id.mywallet_shopwallet);
        daifanbtn = (TextView) findViewById(R.id.mywallet_daifan);
        daifantext = (TextView) findViewById(R.id.mywallet_daifantext);
        yifantext = (TextView) findViewById(R.id.mywallet_yifantext);
        yifanbtn = (TextView) findViewById(R.id.mywallet_yifan);
        guquanbtn = (TextView) findViewById(R.id.mywallet_guquan);
        guquantext = (TextView) findViewById(R.id.mywallet_guquantext);
        cishanbtn = (TextView) findViewById(R.id.mywallet_cishan);
        cishantext = (TextView) findViewById(R.id.mywallet_cishantext);
        baoxianbtn = (TextView) findViewById(R.id.mywallet_baoxian);
        baoxiantext = (TextView) findViewById(R.id.mywallet_baoxiantext);
        inView();
    }

    @Override
    protected void onResume() {
        // The request runs here rather than in onCreate, so the figures are fetched again whenever
        // the screen comes back to the foreground, for example after returning from
        // WithdrawCashActivity.
        super.onResume();
        getrequest();
    }

    private void inView() {
        // MyClick keeps no state, so a fresh instance per view behaves the same as a shared one.
        backbtn.setOnClickListener(new MyClick());
        bankcardbtn.setOnClickListener(new MyClick());
        tixianbtn.setOnClickListener(new MyClick());
        mingxibtn.setOnClickListener(new MyClick());
        shopwalletbtn.setOnClickListener(new MyClick());
        daifanbtn.setOnClickListener(new MyClick());
        yifanbtn.setOnClickListener(new MyClick());
        guquanbtn.setOnClickListener(new MyClick());
        cishanbtn.setOnClickListener(new MyClick());
        baoxianbtn.setOnClickListener(new MyClick());
        creditsexchangebtn.setOnClickListener(new MyClick());
        buyinsurancebtn.setOnClickListener(new MyClick());
        tianexchangebtn.setOnClickListener(new MyClick());
        exchangeinsurancebtn.setOnClickListener(new MyClick());
    }

    /**
     * getParam("id", 0) gives the member id. With the default the request is still sent with "0".
     */
    private void getrequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://api.example/Api/member/member_account",
                "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        Gson gson = new Gson();
                        MyWalletResult accountResult = gson.fromJson(result, MyWalletResult.class);
                        if (accountResult.getCode() == 200) {
                            // amount, stock, love_fund and insurance get the 元 suffix, while
                            // return_point and point are shown as they come. reserve_point is
                            // stored below but never displayed.
                            yuetext.setText(accountResult.getData().getAmount() + "元");
                            daifantext.setText(accountResult.getData().getReturn_point());
                            yifantext.setText(accountResult.getData().getPoint());
                            guquantext.setText(accountResult.getData().getStock() + "元");
                            cishantext.setText(accountResult.getData().getLove_fund() + "元");
                            baoxiantext.setText(accountResult.getData().getInsurance() + "元");
                            // Hands these figures to saveParam so other screens can read them
                            // through getParam without another request.
                            saveParam("amount", accountResult.getData().getAmount());
                            saveParam("point", accountResult.getData().getPoint());
                            saveParam("reserve_point", accountResult.getData().getReserve_point());
                            saveParam("return_point", accountResult.getData().getReturn_point());
                            saveParam("insurance", accountResult.getData().getInsurance());
                        } else {
                            MethodUtil.showToast(accountResult.getMsg(), context);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

    /**
     * Uses separate if checks instead of else-if. Each view has its own id, so at most one branch
     * runs per click.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mywallet_back) {
                AppManagerUtil.instance().finishActivity(MyWalletActivity.this);
            }
            if (v.getId() == R.id.mywallet_shopwallet) {
                // A shop_id of 0, which is also the default when none was saved, means the member
                // has no shop, so a toast is shown in place of ShopWalletActivity.
                if ((int) getParam("shop_id", 0) == 0) {
                    MethodUtil.showToast("您还不是商家哦~~", context);
                } else {
                    startActivity(ShopWalletActivity.class);
                }
            }
            if (v.getId() == R.id.mywallet_tixian) {
                startActivity(WithdrawCashActivity.class);

            }
            if (v.getId() == R.id.mywallet_yuemingxi) {
                startActivity(BalancedetailsActivity.class);

            }
            // DetailsActivity gets a "type" extra of "yifan", "daifan", "gufen", "cishan" or
            // "baoxian", one per balance row. The guquan row sends "gufen", not "guquan", so the
            // receiving side has to match that exact text.
            if (v.getId() == R.id.mywallet_yifan) {
                Intent intent = new Intent(MyWalletActivity.this, DetailsActivity.class);
                intent.putExtra("type", "yifan");
                startActivity(intent);

            }
            if (v.getId() == R.id.mywallet_daifan) {
                Intent intent = new Intent(MyWalletActivity.this, DetailsActivity.class);
                intent.putExtra("type", "daifan");
                startActivity(intent);

            }
            if (v.getId() == R.id.mywallet_guquan) {
                Intent intent = new Intent(MyWalletActivity.this, DetailsActivity.class);
                intent.putExtra("type", "gufen");
                startActivity(intent);

            }
            if (v.getId() == R.id.mywallet_cishan) {
                Intent intent = new Intent(MyWalletActivity.this, DetailsActivity.class);
                intent.putExtra("type", "cishan");
                startActivity(intent);

            }
            if (v.getId() == R.id.mywallet_baoxian) {
                Intent intent = new Intent(MyWalletActivity.this, DetailsActivity.class);
                intent.putExtra("type", "baoxian");
                startActivity(intent);

            }
            if (v.getId() == R.id.mywallet_bankcard) {
                startActivity(BankCardActivity.class);

            }
            if (v.getId() == R.id.mywallet_creditsexchange) {
                startActivity(CreditsExchangeActivity.class);
            }
            if (v.getId() == R.id.mywalle_buyinsurance) {
                startActivity(BuyInsuranceActivity.class);
            }
            if (v.getId() == R.id.mywallet_tianexchange) {
                // The only screen outside DetailsActivity that gets a "type" extra, with the value
                // "mywallet".
                Intent intent = new Intent(MyWalletActivity.this, TianExchangeActivity.class);
                intent.putExtra("type", "mywallet");
                startActivity(intent);
            }
            if (v.getId() == R.id.mywalle_exchangeinsurance) {
                startActivity(ExchangeInsuranceAcitivity.class);
            }
        }

    }
}
