/*
 * Converts the shop's 地元宝 points into cash balance. On creation it fetches an explanatory text
 * from point_to_amount_intro by GET and fills the header from stored profile values. As the user
 * types a point count, the cash figure is shown as that count divided by 100. Sure accepts only
 * non-empty multiples of 100, then opens a PassWordDialog whose result returns through password().
 * That starts the encrypted point_to_amount POST, which closes the screen on code 200.
 */
package com.lorroto.personal.shopwallet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCreditsExchangeActivity extends BaseActivity implements PassWordDialog.PasswordListener {

    private ImageButton backbtn;
    private RoundedImageView headimg;
    private TextView nicknametext;
    private TextView balanceinttext;
    private TextView cashnumtext;
    private EditText intnumedit;
    private Button surebtn;
    private TextView tv_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditsexchange);
        backbtn= (ImageButton) findViewById(R.id.creditsexchange_back);
        headimg= (RoundedImageView) findViewById(R.id.creditsexchange_userimg);
        nicknametext= (TextView) findViewById(R.id.creditsexchange_username);
        balanceinttext= (TextView) findViewById(R.id.creditsexchange_yue);
        cashnumtext= (TextView) findViewById(R.id.creditsexchange_numyuan);
        tv_intro= (TextView) findViewById(R.id.creditsexchange_intro);
        intnumedit= (EditText) findViewById(R.id.creditsexchange_int);
        surebtn= (Button) findViewById(R.id.creditsexchange_sure);
        inView();

    }

    private void inView() {

        // The intro request is sent before the rest of the setup. Its callback only touches
        // tv_intro, which onCreate has already bound.
        getrequestInfo();

        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) getParam("face",""),headimg);
        nicknametext.setText((String)getParam("username",""));
        balanceinttext.setText("地元宝余额："+getParam("shop_point",""));
        intnumedit.setOnFocusChangeListener(new MethodUtil.editListener());
        MethodUtil.clearFocus(intnumedit);
        intnumedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (intnumedit.getText().toString().matches("\\d{1,18}")){ // a whole number that fits a long
                    // Division of longs truncates, so typing 250 shows 2 and typing 99 shows 0.
                    // Text that fails the digit check leaves the previous figure on screen.
                    cashnumtext.setText(""+(long)Math.floor(Long.valueOf(intnumedit.getText().toString())/100));
                }
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(ShopCreditsExchangeActivity.this);
            }
        });
        surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets its own message before the multiple-of-100 check runs.
                if (intnumedit.getText().toString().equals("")){
                    MethodUtil.showToast("您还没有输入需要兑换的金额",context);
                }else {
                    // The digit check runs first and || short-circuits, so Long.valueOf only ever
                    // sees 1 to 18 digits and cannot throw. For example, 150 is rejected and 300
                    // goes on to the password dialog.
                    if (!intnumedit.getText().toString().matches("\\d{1,18}") || Long.valueOf(intnumedit.getText().toString())%100!=0){
                        MethodUtil.showToast("请输入100的整数倍",context);
                    }else {
                        PassWordDialog passWordDialog=new PassWordDialog(ShopCreditsExchangeActivity.this);
                        passWordDialog.setPasswordListener(ShopCreditsExchangeActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void password(String password) {
        getrequest(password);
    }

    /**
     * The amount is read from the field again when the password arrives, so the text currently in
     * the field is what gets sent.
     */
    private void getrequest(String paypassword) {
        Map<String,String> params=new HashMap<>();
        try {
            CreditsExchangeParam codeParam=new CreditsExchangeParam();
            // The id is concatenated without an int cast, so the sent text is however getParam's
            // returned object prints.
            codeParam.setMember_id(""+getParam("id",0));
            codeParam.setAmount(intnumedit.getText().toString());
            codeParam.setPaypassword(MethodUtil.getMD5String(paypassword));
            String rawJson=new Gson().toJson(codeParam);
            // 分段进行加密
            ArrayList<String> strings = new ArrayList<>();
            // This uses the same chunking as the bank-card unbind: the end index is clamped on the
            // last pass. For example, a 130-character JSON yields pieces 0-117 and 117-130, each
            // reversed before encryption.
            for (int i = 0, j = 117; rawJson.length() > i; i += 117, j += 117) {
                if (rawJson.length() <= j) {
                    j = rawJson.length();
                }
                String temp = rawJson.substring(i, j);
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
            }

            String json=new Gson().toJson(strings);
            // If building the parameter throws, params stays empty and the POST below is still
            // sent.
            params.put("param",json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(context,"https://app.walletmall.example/Api/shop/point_to_amount", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Both outcomes toast the server message; only code 200 also closes the screen.
                CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                if (codeResult.getCode()==200){
                    MethodUtil.showToast(codeResult.getMsg(),context);
                    AppManagerUtil.instance().finishActivity(ShopCreditsExchangeActivity.this);
                }else {
                    MethodUtil.showToast(codeResult.getMsg(),context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }
    // 获取兑换说明
    private void getrequestInfo() {
        VolleyRequestUtil.RequestGet(context, "http://app.walletmall.example/Api/shop/point_to_amount_intro", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a code of "200" fills the intro. Any other code, or a JSON error (which
                    // is only printed), leaves the text as it was.
                    if (jsonObject.getString("code").equals("200")){
                        String intro = jsonObject.getJSONObject("data").getString("intro");
                        tv_intro.setText(intro);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }
}
