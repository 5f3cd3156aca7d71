/*
 * Shows the details of one order. onCreate binds the views and at once POSTs the member id and
 * order id. A reply with code "200" fills the name, sex, phone, ID number and status fields and
 * renders the order's HTML content in a WebView. Until such a reply arrives nothing is filled in,
 * and network errors only produce a toast.
 */
package com.lorroto.personal.mywallet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.MyInsuranceDetailsResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class InsuranceOrderActivity extends BaseActivity {

    private ImageButton backbtn;
    private WebView webView;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_tel;
    private TextView tv_Idnum;
    private TextView tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insuranceorder);
        backbtn = (ImageButton) findViewById(R.id.insuranceorder_back);
        webView = (WebView) findViewById(R.id.insuranceorder_image);
        tv_name = (TextView) findViewById(R.id.insuranceorder_name);
        tv_sex = (TextView) findViewById(R.id.insuranceorder_sex);
        tv_tel = (TextView) findViewById(R.id.insuranceorder_tel);
        tv_Idnum = (TextView) findViewById(R.id.insuranceorder_ID);
        tv_status = (TextView) findViewById(R.id.insuranceorder_order);
        getrequest();

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(InsuranceOrderActivity.this);
            }
        });
    }

    /**
     * Called once from onCreate; with no refresh path, the screen shows the result of that single
     * request.
     */
    private void getrequest(){
        Map<String,String> params = new HashMap<>();

        params.put("member_id",getParam("id",0) + "");
        // The order id is read from the int extra named goods_id; if the Intent lacks it, 0 is
        // sent.
        params.put("order_id",getIntent().getIntExtra("goods_id",0) + "");

        VolleyRequestUtil.RequestPost(context
                , "http://api.shop.example/Api/order/insurance_order_info", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        MyInsuranceDetailsResult insuranceResult = new Gson().fromJson(result, MyInsuranceDetailsResult.class);
                        if (insuranceResult.getCode().equals("200")){
                            tv_name.setText(insuranceResult.getData().getReal_name());
                            tv_sex.setText(insuranceResult.getData().getSex_name());
                            tv_tel.setText(insuranceResult.getData().getPhone());
                            tv_Idnum.setText(insuranceResult.getData().getIdcard_no());
                            // Status 1 is drawn in dark green and every other status in red; the
                            // label text itself comes from status_name.
                            if (insuranceResult.getData().getStatus() == 1){
                                tv_status.setTextColor(Color.parseColor("#006600"));
                            }else {
                                tv_status.setTextColor(Color.parseColor("#fe0000"));
                            }
                            String content = insuranceResult.getData().getContent();
                            // With a null base URL the WebView cannot resolve relative paths.
                            // Image paths starting with /uploads/image/ are therefore rewritten to
                            // absolute addresses on the API host first.
                            String html = content.replace("/uploads/image/","http://api.shop.example/uploads/image/");
                            // The content is loaded as UTF-8 text/html with no history URL.
                            webView.loadDataWithBaseURL(null,html,"text/html","UTF-8",null);
                            tv_status.setText(insuranceResult.getData().getStatus_name());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }
}
