/*
 * Lets the user ask for a refund on the goods of an order by choosing a reason and entering an
 * amount, a message and at least one photo. inView loads the reason list from the server and reads
 * the goods passed as "info". From those goods it takes the order id, the shop name and the
 * highest amount allowed. On submit, the click handler checks the input, then getRequestPostpic
 * uploads the photos one at a time, each success starting the next. Only after the last upload
 * does getrequestrefund post the refund with the collected picture addresses. A successful refund
 * closes this screen together with the order details and order list screens.
 */
package com.lorroto.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.joinshop.CateClassifyResult;
import com.lorroto.start.CodeResult;
import com.lorroto.start.PostPicResult;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款
 */

public class RefundActivity extends BaseActivity {
    private ImageButton backbtn;
    private TextView tv_shopname, tv_refundcause;
    private EditText ed_int, ed_intro;
    private GridView gridView;
    private Button button;
    private ListView listView;
    private List<OrderDetailsResult.DataBean.GoodsBean> list;
    private OrderDetailsAdapter orderDetailsAdapter;
    /**
     * Reason names in server order, shown in the wheel; empty until the reason request succeeds,
     * which keeps the picker from opening.
     */
    private List<String> causelist;
    /**
     * Full reason entries, used to map the chosen name back to its id.
     */
    private List<CateClassifyResult.DataBean> dataBeanList;
    /**
     * Name currently selected on the wheel, not yet confirmed.
     */
    private String cause;
    /**
     * Id of the confirmed reason as text; null until the user confirms, which blocks submission.
     */
    private String back_res;
    private String order_id;
    private ShowRefundImage imageProxy;
    /**
     * Index into imageProxy's paths of the upload currently in flight.
     */
    private int mCurrentPosition = 0;
    /**
     * Server addresses of uploaded pictures in upload order, sent as a JSON array.
     */
    private List<String> strings;
    /**
     * Sum of price times quantity over all goods, the upper limit for the refund amount.
     */
    private double price = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        backbtn = (ImageButton) findViewById(R.id.refund_back);
        tv_shopname = (TextView) findViewById(R.id.refund_shopname);
        tv_refundcause = (TextView) findViewById(R.id.refund_cause);
        ed_int = (EditText) findViewById(R.id.refund_int);
        ed_intro = (EditText) findViewById(R.id.refund_intro);
        button = (Button) findViewById(R.id.refund_sure);
        gridView = (GridView) findViewById(R.id.refund_gv);
        listView = (ListView) findViewById(R.id.refund_lv);

        inView();
    }

    private void inView() {
        strings = new ArrayList<>();
        causelist = new ArrayList<>();
        // Shown before the reason request; both of its callbacks dismiss it.
        DialogUitl.showProgressDialog(this, "加载中...");
        getrequest();
        imageProxy = new ShowRefundImage(gridView, 4, 1);
        // Unchecked cast of the extra; the list must be non-empty because item 0 is read below.
        list = (List<OrderDetailsResult.DataBean.GoodsBean>) getIntent().getSerializableExtra("info");
        orderDetailsAdapter = new OrderDetailsAdapter(context, list, R.layout.item_ordersure_lv);
        listView.setAdapter(orderDetailsAdapter);
        // The first item's order id and shop name stand for the whole list.
        order_id = list.get(0).getOrder_id() + "";
        tv_shopname.setText(list.get(0).getShop_name());
        for (int i = 0; i < list.size(); i++) {
            // Two items at 10.0 x2 and 5.5 x1 give price 25.5.
            price = price + list.get(i).getPrice() * list.get(i).getNums();
        }
        backbtn.setOnClickListener(new MyClick());
        button.setOnClickListener(new MyClick());
        tv_refundcause.setOnClickListener(new MyClick());
    }

    private void getrequest() {
        VolleyRequestUtil.RequestGet(context, "http://app.mall-api.example/Api/order/back_res", "tag", new VolleyListenerInterface(
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener
        ) {
            @Override
            public void onMySuccess(String result) {
                CateClassifyResult cateClassifyResult = new Gson().fromJson(result, CateClassifyResult.class);
                dataBeanList = cateClassifyResult.getData();
                for (int i = 0; i < dataBeanList.size(); i++) {
                    causelist.add(dataBeanList.get(i).getName());
                }
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });
    }

    private void getRequestPostpic(File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // The picture is compressed by MethodUtil.compressImages before being attached under
            // "picture".
            params.put("picture", MethodUtil.compressImages(context, file));
        } catch (Exception e) {
        }
        client.post("http://app.mall-api.example/Api/tools/upload_pic", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                PostPicResult picResult = new Gson().fromJson(content, PostPicResult.class);
                if (picResult.getCode() == 200) {
                    // Each 200 response stores the address and moves on. With three images,
                    // uploads run at positions 0, 1 and 2; after the third, mCurrentPosition is 3,
                    // equal to the size, so the refund request is sent.
                    strings.add(picResult.getData().getPic());
                    mCurrentPosition++;
                    if (mCurrentPosition < imageProxy.getImagePaths().size()) {// 判断是否上传完全
                        getRequestPostpic(new File(imageProxy.getImagePaths()// 递归调用图片上传接口
                                .get(mCurrentPosition)));
                    } else {
                        getrequestrefund();
                    }
                } else {
                    // A non-200 answer stops the chain; the addresses gathered so far stay until
                    // the next submit clears them.
                    MethodUtil.showToast("上传图片失败，请重新上传", context);
                    DialogUitl.dismissProgressDialog();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MethodUtil.showToast("无法访问网络,请检查网络连接", context);
                DialogUitl.dismissProgressDialog();
                super.onFailure(error, content);
            }
        });
    }

    private void getrequestrefund() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("order_id", order_id);
        params.put("back_res", back_res);
        // The amount is sent as text; the click handler has already matched it against the pattern
        // and the price limit.
        params.put("back_amount", ed_int.getText().toString());
        params.put("message", ed_intro.getText().toString());
        // Picture addresses are sent as a JSON array string, such as ["a","b"].
        params.put("picture", new Gson().toJson(strings));
        VolleyRequestUtil.RequestPost(context, "http://app.mall-api.example/Api/order/back_order", "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener
        ) {
            @Override
            public void onMySuccess(String result) {

                CodeResult succeedResult = new Gson().fromJson(result, CodeResult.class);
                if (succeedResult.getCode() == 200) {
                    // On code 200 this screen, the order details screen and the order list screen
                    // are closed through AppManagerUtil; the server message is shown either way.
                    AppManagerUtil.instance().finishActivity(RefundActivity.this);
                    AppManagerUtil.instance().finishActivity(OrderDetailsActivity.class);
                    AppManagerUtil.instance().finishActivity(MyOrderActivity.class);

                }
                MethodUtil.showToast(succeedResult.getMsg(), context);
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes picker results on so ShowRefundImage can record the chosen images that submission
        // later uploads.
        imageProxy.onActivityResult(requestCode, resultCode, data);
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.refund_back) {

                AppManagerUtil.instance().finishActivity(RefundActivity.this);
            }
            // The picker opens only once reasons have loaded, so causelist.get(0) below is safe to
            // index.
            if (view.getId() == R.id.refund_cause && causelist.size() > 0) {
                CommonDialog.Builder builder = new CommonDialog.Builder(RefundActivity.this);
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();
                WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(causelist);
                mViewProperty.setSeletion(0);
                // Preset to the first entry, so confirming without scrolling selects it.
                cause = causelist.get(0);
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        cause = item;
                    }
                });
                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                        tv_refundcause.setText(cause);
                        // Maps the chosen name back to its id; if two reasons share a name, the
                        // last match wins.
                        for (int i = 0; i < dataBeanList.size(); i++) {
                            if (dataBeanList.get(i).getName().equals(cause)) {
                                back_res = dataBeanList.get(i).getId()+"";
                            }
                        }
                    }
                });


            }
            if (view.getId() == R.id.refund_sure) {
                if (back_res == null) {
                    MethodUtil.showToast("请选择退货原因", context);
                    return;
                }
                // The pattern accepts digits with an optional fraction, or a fraction with a
                // leading dot: "12", "12.", "12.5" and ".5" pass; empty text, a minus sign and
                // letters fail.
                if (!ed_int.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    MethodUtil.showToast("请输入退货金额", context);
                    return;
                }
                // An amount equal to the total is allowed; with price 25.5, 25.5 passes and 25.6
                // is refused.
                if(Double.valueOf(ed_int.getText().toString().trim())>price){
                    System.out.println("商品金额" + price);
                    MethodUtil.showToast("输入的金额大于购买的金额哦", context);
                    return;
                }
                if (imageProxy.getImagePaths().size() == 0) {
                    MethodUtil.showToast("请至少上传一张图片", context);
                    return;
                }

                // 每次提交都从第一张图片重新上传
                mCurrentPosition = 0;
                // Clearing the list keeps addresses from an earlier failed attempt out of the JSON
                // that is sent.
                strings.clear();
                DialogUitl.showProgressDialog(RefundActivity.this, "上传资料中...");
                // Starts the chain with the first path; each later upload is started from the
                // success callback.
                getRequestPostpic(new File(imageProxy.getImagePaths().get(mCurrentPosition)));


            }
        }
    }
}
