/*
 * Lets the user exchange an amount of a stored balance, confirmed by a payment password. onCreate
 * binds the views and hands off to inView, which starts the GET for the explanatory text, fills
 * avatar, nickname and balance from stored params, and wires the amount field and both buttons.
 * The confirm button validates the amount and opens a PassWordDialog. Its password callback feeds
 * getrequest, which hashes the password, encrypts the JSON body in chunks and POSTs it. The amount
 * is read from the field again at that point, so whatever it holds when the password arrives is
 * what gets sent.
 */
package com.lorroto.personal.mywallet;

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
import com.lorroto.personal.shopwallet.CreditsExchangeParam;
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

public class ExchangeInsuranceAcitivity extends BaseActivity implements PassWordDialog.PasswordListener{

    private ImageButton backbtn;
    private RoundedImageView headimg;
    private TextView nicknametext;
    private TextView balanceinttext;
    private TextView cashnumtext;
    private TextView introtext;
    private EditText intnumedit;
    private Button surebtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangeinsurance);
        backbtn = (ImageButton) findViewById(R.id.exchangeinsurance_back);
        headimg = (RoundedImageView) findViewById(R.id.exchangeinsurance_userimg);
        nicknametext = (TextView) findViewById(R.id.exchangeinsurance_username);
        balanceinttext = (TextView) findViewById(R.id.exchangeinsurance_yue);
        cashnumtext = (TextView) findViewById(R.id.exchangeinsurance_numyuan);
        introtext = (TextView) findViewById(R.id.exchangeinsurance_intro);
        intnumedit = (EditText) findViewById(R.id.exchangeinsurance_int);
        surebtn = (Button) findViewById(R.id.exchangeinsurance_sure);
        inView();
    }

    private void inView(){

        // The intro request is asynchronous: its reply fills introtext later, and a failure only
        // shows a toast, so the rest of the screen is set up either way.
        getrequestInfo();
        //绑定头像
        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context,(String) getParam("face",""),headimg);

        nicknametext.setText((String) getParam("username",""));
        // String.valueOf is used here because this stored value is not cast to String, unlike face
        // and username above.
        balanceinttext.setText("保险理财余额：" + String.valueOf(getParam("insurance","")));

        //获取数量决定金额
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
                    // Integer division truncates before the multiply, so Math.floor has nothing
                    // left to round. 250 gives 250/100 = 2, times 8 = 16, and 99 gives 0. Text
                    // that fails the pattern, such as an emptied field, leaves the last computed
                    // value on screen.
                    cashnumtext.setText(
                            "" + (long) Math.floor(Long.valueOf(intnumedit.getText().toString())/ 100 * 8)
                    );
                }
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(ExchangeInsuranceAcitivity.this);
            }
        });

        //确认兑换
        surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intnumedit.getText().toString().equals("")){
                    MethodUtil.showToast("您还没有输入需要兑换的金额",context);
                }else if( !intnumedit.getText().toString().matches("\\d{1,18}") || (Long.valueOf(intnumedit.getText().toString()) % 100 ) != 0){
                    MethodUtil.showToast("请输入100的整数倍",context);
                }else {
                    // Only the listener is set here. The password typed into the dialog comes back
                    // through password(String), which sends the request.
                    PassWordDialog passWordDialog = new PassWordDialog(ExchangeInsuranceAcitivity.this);
                    passWordDialog.setPasswordListener(ExchangeInsuranceAcitivity.this);
                }
            }
        });
    }


    @Override
    public void password(String pwd) {
        getrequest(pwd);
    }

    private void getrequest(String mypwd){
        Map<String,String> params = new HashMap<>();
        try {
            CreditsExchangeParam codeParam = new CreditsExchangeParam();
            codeParam.setMember_id(getParam("id",0) + "");
            codeParam.setAmount(intnumedit.getText().toString());
            // The password goes into the JSON as its MD5 hash, and that JSON is then encrypted as
            // a whole.
            codeParam.setPaypassword(
                    MethodUtil.getMD5String(mypwd)
            );

            //加密
            String rawJson = new Gson().toJson(codeParam);
            ArrayList<String> strings = new ArrayList<>();
            // The JSON is cut into pieces of at most 117 characters; end moves with start and is
            // clamped on the last piece. A 250-character body yields [0,117), [117,234) and
            // [234,250).
            int end = 117;
            for(int start = 0; rawJson.length() > start;
                start = start + 117,end = end + 117){
                if (rawJson.length() <= end){
                    end = rawJson.length();
                }
                String temp = rawJson.substring(start,end);
                // Each piece goes through RASUtil.Reversal and then RASUtil.myEncrypted, and the
                // list keeps the pieces in their original order.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
            }
            // The encrypted pieces travel as one JSON array under the single form key param.
            String json = new Gson().toJson(strings);
            params.put("param",json);
        }catch (Exception e){
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(context,
                "https://api.shop.example/Api/member/ensurance_to_amount", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result,CodeResult.class);
                        // Both branches show the server's message, but only code 200 closes the
                        // screen; on any other code the user stays here and can retry.
                        if (codeResult.getCode() == 200) {
                            MethodUtil.showToast(codeResult.getMsg(),context);
                            AppManagerUtil.instance().finishActivity(ExchangeInsuranceAcitivity.this);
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

    //获取说明内容
    private void getrequestInfo(){
        VolleyRequestUtil.RequestGet(context, "http://api.shop.example/Api/index/ensurance_to_amount_intro", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing code, data or intro key throws JSONException, which is caught and
                    // leaves introtext unchanged. A code other than "200" also changes nothing.
                    if (jsonObject.getString("code").equals("200")){
                        String intro = jsonObject.getJSONObject("data").getString("intro");
                        introtext.setText(intro);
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
