/*
 * Loads one order's details from the server, fills the screen, and sends the bottom button on to
 * payment or refund. onCreate binds the views, then inView reads the order id from the launching
 * intent and posts the request. The success callback fills the text views, picks a hint and button
 * label from the status name, and builds the goods list. It also stores the amount and goods list
 * in fields. The click listener forwards those fields to PaymentActivity or RefundActivity, so the
 * button only has data to pass after that response has arrived.
 */
package com.lorroto.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.cart.PaymentActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsActivity extends BaseActivity {
    private ImageButton backbtn;
    private Button nextbtn;
    private TextView tv_status, tv_beizhu, tv_ordernums, tv_ordertime, tv_ordername, tv_ordertel, tv_orderadress, tv_shopname;
    private ListView listView;
    private OrderDetailsAdapter orderDetailsAdapter;
    /**
     * Goods of the order as returned by the server; null until the request succeeds, and handed
     * whole to RefundActivity as the "info" extra.
     */
    private List<OrderDetailsResult.DataBean.GoodsBean> list;
    /**
     * Order amount as text, forwarded to the payment screen.
     */
    private String price;
    /**
     * Kept as a string because both the request map and the payment intent take it as a string.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        backbtn = (ImageButton) findViewById(R.id.orderdetails_back);
        nextbtn = (Button) findViewById(R.id.orderdetails_next);
        tv_status = (TextView) findViewById(R.id.orderdetails_status);
        tv_beizhu = (TextView) findViewById(R.id.orderdetails_beihzu);
        tv_ordernums = (TextView) findViewById(R.id.orderdetails_ordernums);
        tv_ordertime = (TextView) findViewById(R.id.orderdetails_ordertime);
        tv_ordername = (TextView) findViewById(R.id.orderdetails_ordername);
        tv_ordertel = (TextView) findViewById(R.id.orderdetails_ordertel);
        tv_orderadress = (TextView) findViewById(R.id.orderdetails_orderadress);
        tv_shopname = (TextView) findViewById(R.id.orderdetails_shopname);
        listView = (ListView) findViewById(R.id.orderdetails_lv);


        inView();
    }

    private void inView() {

        // A missing extra yields 0, so the request goes out with order_id "0"; concatenation turns
        // an id such as 125 into "125".
        order_id = getIntent().getIntExtra("order_id", 0) + "";
        getrequestOrder();
        backbtn.setOnClickListener(new MyClick());
        nextbtn.setOnClickListener(new MyClick());
    }

    private void getrequestOrder() {
        Map<String, String> params = new HashMap<>();
        // The member id is whatever getParam returns for key "id", with 0 as default, sent as
        // text.
        params.put("member_id", getParam("id", 0) + "");
        params.put("order_id", order_id);
        VolleyRequestUtil.RequestPost(context, "https://app.mall-api.example/Api/order/order_info", "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener
        ) {
            @Override
            public void onMySuccess(String result) {
                OrderDetailsResult detailsResult = new Gson().fromJson(result, OrderDetailsResult.class);
                // Only code 200 fills the screen; any other code just shows the server's message
                // as a toast.
                if (detailsResult.getCode() == 200) {
                    price = detailsResult.getData().getOrder_amount() + "";
                    tv_status.setText(detailsResult.getData().getStatus_name());
                    // The status name chooses the hint text. Only the awaiting-shipment (待发货) and
                    // shipped (已发货) states reveal the button, labelled refund or return; either
                    // label sends a click to RefundActivity. Other statuses leave the button as
                    // the layout set it.
                    if (detailsResult.getData().getStatus_name().equals("待发货")) {
                        tv_beizhu.setText("等待卖家发货");
                        nextbtn.setText("退款");
                        nextbtn.setVisibility(View.VISIBLE);
                    }
                    if (detailsResult.getData().getStatus_name().equals("已发货")) {
                        tv_beizhu.setText("等待收货");
                        nextbtn.setText("退货");
                        nextbtn.setVisibility(View.VISIBLE);
                    }
                    if (detailsResult.getData().getStatus_name().equals("待评价")) {
                        tv_beizhu.setText("可以对商品评价哦");
                    }
                    if (detailsResult.getData().getStatus_name().equals("已完成")) {
                        tv_beizhu.setText("订单已完成");
                    }
                    if (detailsResult.getData().getStatus_name().equals("已取消")) {
                        tv_beizhu.setText("订单已取消");
                    }
                    if (detailsResult.getData().getStatus_name().equals("退款")) {
                        tv_beizhu.setText("申请退款成功");
                    }
                    tv_ordernums.setText(detailsResult.getData().getOrder_no());
                    // create_time is turned into display text by MethodUtil.timeLongToString.
                    tv_ordertime.setText(MethodUtil.timeLongToString(detailsResult.getData().getCreate_time()));
                    tv_ordername.setText(detailsResult.getData().getContact_name());
                    tv_ordertel.setText(detailsResult.getData().getContact_tel());
                    // Address parts are joined with no separator, in the order province, city,
                    // area, then street address.
                    tv_orderadress.setText(detailsResult.getData().getProvince_name() + detailsResult.getData().getCity_name() + detailsResult.getData().getArea_name() + detailsResult.getData().getAddress());
                    tv_shopname.setText(detailsResult.getData().getShop_name());
                    list = detailsResult.getData().getGoods();
                    // Reuses the order-confirmation row layout; RefundActivity builds the same
                    // adapter on the same list.
                    orderDetailsAdapter = new OrderDetailsAdapter(context, list, R.layout.item_ordersure_lv);
                    listView.setAdapter(orderDetailsAdapter);
                } else {
                    MethodUtil.showToast(detailsResult.getMsg(), context);
                }
                // The progress dialog is dismissed after either branch of a successful response.
                DialogUitl.dismissProgressDialog();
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
            // One listener serves both buttons, so the view id decides which branch runs.
            if (view.getId() == R.id.orderdetails_back) {

                AppManagerUtil.instance().finishActivity(OrderDetailsActivity.this);
            }
            if (view.getId() == R.id.orderdetails_next) {
                // The label decides the target: "付款" opens PaymentActivity with order_id, price
                // and type 0, and any other label opens RefundActivity.
                if (nextbtn.getText().equals("付款")) {
                    Intent intent = new Intent(OrderDetailsActivity.this, PaymentActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("price", price);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OrderDetailsActivity.this, RefundActivity.class);
                    Bundle bundle = new Bundle();
                    // RefundActivity reads this list back and indexes item 0, so the list must be
                    // loaded and non-empty before the button is pressed.
                    bundle.putSerializable("info", (Serializable) list);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        }
    }
}
