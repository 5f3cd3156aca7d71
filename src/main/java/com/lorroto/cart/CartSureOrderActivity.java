/*
 * Shows an order-confirmation screen for goods grouped by shop, and submits the order. It reads a
 * BuyNowResult summary and a goods string from the launching Intent, then shows the shops and
 * goods in an expandable list with a footer of totals. On every resume it loads the member's
 * default address. The confirm button then posts the order, requests removal of the cart entries,
 * and opens PaymentActivity. address_id is the state these steps share: only a successful
 * default-address response sets it, and confirm refuses to submit while it is null.
 */
package com.lorroto.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @主要功能 购物车/订单确认
 */

public class CartSureOrderActivity extends BaseActivity {
    private TextView adresstext, teltext, nickname, shopprice, shopyunfei, orderprice;
    private Button surebtn;
    private ImageButton backbtn, nextbtn;
    private ExpandableListView expandableListView;
    private CartSureOrderAdapter sureOrderAdapter;
    /**
     * Goods lists keyed by shop id; this same map is handed to the adapter, and two shops with the
     * same id would leave only the later list.
     */
    private Map<Integer, List<BuyNowResult.DataBean.GoodsBeanX.GoodsBean>> children = new HashMap<>();
    private List<BuyNowResult.DataBean.GoodsBeanX> list;
    private BuyNowResult buyNowResult;

    /**
     * address_id stays null until a default address loads; goods is forwarded unchanged as the
     * order request's "goods" parameter.
     */
    private String address_id, goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartsureorder);
        surebtn = (Button) findViewById(R.id.cartordersure_sure);
        backbtn = (ImageButton) findViewById(R.id.cartordersure_back);
        nextbtn = (ImageButton) findViewById(R.id.cartordersure_next);
        nickname = (TextView) findViewById(R.id.cartordersure_nickname);
        teltext = (TextView) findViewById(R.id.cartordersure_tel);
        adresstext = (TextView) findViewById(R.id.cartordersure_adress);
        expandableListView = (ExpandableListView) findViewById(R.id.cartordersure_lv);
        // Must run after the findViewById calls, because inView adds a footer to the list and sets
        // listeners on the buttons.
        inView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refreshes the shown address after returning from
        // the address management screen.
        getrequest();
    }

    private void inView() {
        // The "info" extra must be present, otherwise the getData() calls below throw
        // NullPointerException.
        buyNowResult = (BuyNowResult) getIntent().getSerializableExtra("info");
        goods = getIntent().getStringExtra("goods");
        // The price TextViews live in this inflated footer, not in the activity layout, so they
        // are found on addHead.
        View addHead = LayoutInflater.from(this).inflate(R.layout.layout_dialog_input, null);
        orderprice = (TextView) addHead.findViewById(R.id.cartordersure_orderprice);
        shopyunfei = (TextView) addHead.findViewById(R.id.cartordersure_shopyunfei);
        shopprice = (TextView) addHead.findViewById(R.id.cartordersure_shopprice);
        shopprice.setText("商品总价：￥" + buyNowResult.getData().getTotal().getGoods_amount());
        shopyunfei.setText("商品运费：￥" + buyNowResult.getData().getTotal().getShipping_fee());
        orderprice.setText("订单总价：￥" + buyNowResult.getData().getTotal().getOrder_amount());

        // The footer is added before setAdapter, an order that older ListView versions require.
        expandableListView.addFooterView(addHead);
        list = buyNowResult.getData().getGoods();
        // Fills children from the summary so that the adapter can find each shop's goods by its
        // shop id.
        for (int i = 0; i < list.size(); i++) {
            children.put(list.get(i).getShop_id(), list.get(i).getGoods());
        }
        sureOrderAdapter = new CartSureOrderAdapter(list, children, context);
        expandableListView.setAdapter(sureOrderAdapter);
        // Every group is expanded at start so all goods show without tapping a shop.
        for (int i = 0; i < sureOrderAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        backbtn.setOnClickListener(new MyClick());
        nextbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
    }

    private void getrequest() {
        UseridParam useridParam = new UseridParam();
        // The member id comes from getParam with default 0 and is turned into a String by the ""
        // prefix.
        useridParam.setMember_id("" + getParam("id", 0));
        //记住转化为json格式字符串
        String rawJson = new Gson().toJson(useridParam);
        List<String> strings = new ArrayList<String>();
        // The JSON goes through RASUtil.Reversal and then RASUtil.myEncrypted; if that throws, the
        // list stays empty, Gson sends "[]" and the request still goes out.
        try {
            strings.add(RASUtil.myEncrypted(RASUtil.Reversal(rawJson)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = new Gson().toJson(strings);
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", json);

        VolleyRequestUtil.RequestPost(context, "https://app.mall.example/Api/address/defaults", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {

                DefaultsAdressResult addressResult = new Gson().fromJson(result, DefaultsAdressResult.class);
                // The code is compared as the string "200"; on any other code the fields and
                // address_id keep their previous values.
                if (addressResult.getCode().equals("200")) {
                    nickname.setText(addressResult.getData().getContact_name());
                    teltext.setText(addressResult.getData().getContact_tel());
                    // The address parts are joined without separators, province, city, area, then
                    // detail.
                    adresstext.setText(addressResult.getData().getProvince_name() + addressResult.getData().getCity_name() + addressResult.getData().getArea_name() + addressResult.getData().getAddress());
                    // This is the only place address_id gets a value, which is what lets the
                    // confirm button submit.
                    address_id = addressResult.getData().getId() + "";
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private void getrequestOrder() {

        // Unlike getrequest, these parameters are sent as plain form fields without the encrypted
        // "param" wrapper.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", "" + getParam("id", 0));
        params.put("goods", goods);
        params.put("address_id", address_id);

        VolleyRequestUtil.RequestPost(context, "https://app.mall.example/Api/order/add_to_order", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                BuyNowOrderReault buyNowOrderReault = new Gson().fromJson(result, BuyNowOrderReault.class);
                // Here the code is compared as an int, unlike the string check in getrequest.
                if (buyNowOrderReault.getCode() == 200) {
                    Intent intent = new Intent(CartSureOrderActivity.this, PaymentActivity.class);
                    intent.putExtra("order_id", buyNowOrderReault.getData().getOrder_id().toString());
                    intent.putExtra("price", buyNowOrderReault.getData().getOrder_amount() + "");
                    // The type extra is forwarded from the launching Intent, defaulting to 0.
                    intent.putExtra("type", getIntent().getIntExtra("type", 0));
                    // The cart-removal request is fired and not awaited; PaymentActivity starts
                    // whether or not it succeeds.
                    getrequestDele(getIntent().getStringExtra("cart_id"));
                    startActivity(intent);
                } else {
                    MethodUtil.showToast(buyNowOrderReault.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private void getrequestDele(String cart_id) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("cart_id", cart_id);
        params.put("member_id", "" + getParam("id", 0));
        VolleyRequestUtil.RequestPost(context, "https://app.mall.example/Api/order/del_cart_goods", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The server message is shown as a toast whatever the returned code is.
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                MethodUtil.showToast(codeResult.getMsg(), context);
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }


    /**
     * One listener serves all three buttons and dispatches on the clicked view's id.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cartordersure_back) {
                AppManagerUtil.instance().finishActivity(CartSureOrderActivity.this);
            }
            if (v.getId() == R.id.cartordersure_next) {
                startActivity(AdressManageActivity.class);
            }
            if (v.getId() == R.id.cartordersure_sure) {
                // A null address_id means no default address has loaded yet, so the order is not
                // sent.
                if (address_id != null) {
                    getrequestOrder();
                } else {
                    MethodUtil.showToast("请先填写收货地址", context);
                }
            }

        }
    }

}
