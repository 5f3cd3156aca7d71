/*
 * Lets the user give an amount to another member. The seek button looks up the entered member
 * number on the server, shows that member's name and avatar, and keeps their id in customer_id.
 * The confirm button then asks for a pay password through PassWordDialog; when the dialog calls
 * password(), the password is hashed and getrequest() sends the trade. A lookup has to succeed
 * before confirming, because confirm only goes ahead once the name view has text, and the trade
 * uses customer_id, which stays 0 until a lookup fills it.
 */
package com.lorroto.personal.deal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lorroto.RASUtil;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog_passwords.PassWordDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DealActivity extends BaseActivity implements PassWordDialog.PasswordListener {

    private ImageButton backbtn;
    private ImageButton seekbtn;
    private RoundedImageView roundedImageView;
    private Button button;
    private TextView tv_nickname;
    private EditText ed_id;
    private EditText ed_int;
    private String paypassword;
    /**
     * Id of the member found by getrequestInfo(); it is 0 until a code-200 lookup and is sent as
     * the trade's customer_id.
     */
    private int customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        backbtn = (ImageButton) findViewById(R.id.deal_back);
        seekbtn = (ImageButton) findViewById(R.id.deal_seek);
        roundedImageView = (RoundedImageView) findViewById(R.id.deal_userimg);
        button = (Button) findViewById(R.id.deal_sure);
        tv_nickname = (TextView) findViewById(R.id.deal_name);
        ed_id = (EditText) findViewById(R.id.deal_buyernum);
        ed_int = (EditText) findViewById(R.id.deal_input);

        backbtn.setOnClickListener(new MyClick());
        button.setOnClickListener(new MyClick());
        seekbtn.setOnClickListener(new MyClick());

        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.deal_back) {
                AppManagerUtil.instance().finishActivity(DealActivity.this);
            }
            if (v.getId() == R.id.deal_sure) {
                // The name view is filled only by a successful lookup, so an empty name means no
                // recipient has been found yet.
                if (tv_nickname.getText().toString().equals("")) {
                    MethodUtil.showToast("请先输入对方会员编号", context);
                } else {
                    PassWordDialog passWordDialog = new PassWordDialog(DealActivity.this);
                    // The activity itself is the listener, so entering a password leads to
                    // password() and then to the trade request.
                    passWordDialog.setPasswordListener(DealActivity.this);
                }
            }
            if (v.getId() == R.id.deal_seek) {
                // The stored "id" parameter (default 0) is turned into text, so a stored id of 42
                // matches a typed "42" and no lookup is sent.
                if (ed_id.getText().toString().equals("" + getParam("id", 0))) {
                    MethodUtil.showToast("您不能给自己赠送哦", context);
                } else {
                    getrequestInfo();
                }

            }
        }
    }

    @Override
    public void password(String s) {
        paypassword = MethodUtil.getMD5String(s);
        getrequest();
    }

    /**
     * Builds the trade body from the amount field, the stored own id, the looked-up customer_id
     * and the hashed password, serialises it with Gson, and sends the encrypted pieces as a JSON
     * array under the single key "param".
     */
    private void getrequest() {
        DealParam dealParam = new DealParam();
        dealParam.setAmount(ed_int.getText().toString().trim());
        dealParam.setMember_id(getParam("id", 0) + "");
        dealParam.setCustomer_id(customer_id + "");
        dealParam.setPaypassword(paypassword);
        String dealJson = new Gson().toJson(dealParam);
        ArrayList<String> strings = new ArrayList<>();
        // JSON 按 117 字符分段，逐段加密
        int start = 0;
        // For a 250-character JSON string the loop takes [0,117) and [117,234), then clamps end to
        // 250 for the last piece, so substring never runs past the end.
        int end = 117;
        while (dealJson.length() > start) {

            if (dealJson.length() <= end) {
                end = dealJson.length();
            }
            String t = dealJson.substring(start, end);

            try {
                // Each piece goes through RASUtil.Reversal before myEncrypted; a piece whose
                // encryption throws is only logged and left out of the list, and the loop moves
                // on.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(t)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            start = start + 117;
            end = end + 117;
        }
        String json = new Gson().toJson(strings);
        // 参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", json);
        VolleyListenerInterface listenerInterface = new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The server message is shown and the screen closes whatever code comes back;
                // unlike the lookup, this reply's code is not checked.
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                MethodUtil.showToast(codeResult.getMsg(), context);
                AppManagerUtil.instance().finishActivity(DealActivity.this);
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        };
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/shop/offline_trade", "tag", params,
                listenerInterface);


    }

    /**
     * Looks up the member number typed in ed_id. On code 200 it fills the name and avatar and
     * stores the id for the trade; on any other code it shows the server message and leaves
     * customer_id as it was.
     */
    private void getrequestInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", ed_id.getText().toString().trim());
        VolleyListenerInterface listenerInterface = new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                DealResult dealResult = new Gson().fromJson(result, DealResult.class);
                if (dealResult.getCode() == 200) {
                    tv_nickname.setText(dealResult.getData().getUser_name());
                    VolleyRequestUtil.getImg(context, dealResult.getData().getFace_path(), roundedImageView);
                    customer_id = dealResult.getData().getId();
                } else {
                    MethodUtil.showToast(dealResult.getMsg(), context);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        };
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/member/search_member_by_id", "tag",
                params, listenerInterface);
    }
}
