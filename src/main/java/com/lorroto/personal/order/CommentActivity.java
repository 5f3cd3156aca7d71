/*
 * Shows the goods of one order in a list so that each can be rated and reviewed, then submits the
 * ratings. onCreate binds the views and calls inView, which reads the goods list from the intent
 * extra "info" and wraps it in a CommentAdapter that keeps one rating entry per item. Pressing the
 * confirm button posts the member id, the first item's order id and the adapter's entries as JSON.
 * On success the server's message is shown in a toast and the screen closes; on failure only the
 * error message is shown.
 */
package com.lorroto.personal.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：订单里里边的评价页面
 */

public class CommentActivity extends BaseActivity {

    private ListView listView;
    private ImageButton backbtn;
    private List<MyOrderResult.DataBeanX.DataBean.GoodsBean> list;
    private CommentAdapter commentAdapter;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        backbtn = (ImageButton) findViewById(R.id.comment_back);
        button = (Button) findViewById(R.id.comment_sure);
        listView = (ListView) findViewById(R.id.comment_lv);
        inView();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(CommentActivity.this);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order id is read from the first goods item only, and every rated item is
                // sent under that one order.
                getrequest(list.get(0).getOrder_id() + "");
            }
        });
    }

    private void inView() {
        // inView must run after listView is bound, because it sets the adapter on it; the extra is
        // cast unchecked to the goods list type.
        list = (List<MyOrderResult.DataBeanX.DataBean.GoodsBean>) getIntent().getSerializableExtra("info");
        commentAdapter = new CommentAdapter(context, list, R.layout.item_comment_lv);
        listView.setAdapter(commentAdapter);
    }

    private void getrequest(String order_id) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("order_id", order_id);
        // One entry per goods item is sent, in list order; items the user never touched go with
        // zero stars and empty text.
        params.put("comment", new Gson().toJson(commentAdapter.getComment()));
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/order/comment", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        MethodUtil.showToast(codeResult.getMsg(),context);
                        // The screen closes after any reply that parses, whatever code it carries,
                        // and the message is shown first.
                        AppManagerUtil.instance().finishActivity(CommentActivity.this);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

}
