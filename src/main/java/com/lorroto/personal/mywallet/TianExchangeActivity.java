/*
 * Lets the user exchange a 天元宝 balance for cash. It shows the profile and the balance picked by
 * the "type" extra, loads an explanatory text, and previews the cash value as the user types. The
 * confirm button checks the amount and then opens PassWordDialog. The password comes back through
 * password(), and getrequest() builds the request. That request turns the member id, amount and
 * hashed password into JSON with Gson, splits it into 117-character pieces, passes each piece
 * through RASUtil, and posts the list to the endpoint that matches "type". A 200 reply closes the
 * screen, and any other reply or a network error is shown as a toast.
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

/**
 * 天元宝兑换
 */
public class TianExchangeActivity extends BaseActivity implements PassWordDialog.PasswordListener {

    private ImageButton backbtn;					//返回按钮
    private RoundedImageView headimg;				//用户头像
    private TextView nicknametext;					//用户昵称
    private TextView balanceinttext;				//天元宝余额
    private TextView cashnumtext;					//折合现金
    private TextView introtext;						//说明文字
    private EditText intnumedit;					//兑换天元宝输入框
    private Button surebtn;							//确认按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tianexchange);
        backbtn=(ImageButton)findViewById(R.id.tianexchange_back);
        headimg=(RoundedImageView)findViewById(R.id.tianexchange_userimg);
        nicknametext=(TextView)findViewById(R.id.tianexchange_username);
        balanceinttext=(TextView)findViewById(R.id.tianexchange_yue);
        cashnumtext=(TextView)findViewById(R.id.tianexchange_numyuan);
        introtext=(TextView)findViewById(R.id.tianexchange_intro);
        intnumedit=(EditText)findViewById(R.id.tianexchange_int);
        surebtn=(Button)findViewById(R.id.tianexchange_sure);

        // The views must be bound above before inView() wires listeners and fills them.
        inView();
    }

    private void inView() {
        // The intro request starts first, but its reply arrives later through the Volley callback,
        // so the rest of the setup does not wait for it.
        getrequestInfo();
        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) getParam("face",""), headimg);
        nicknametext.setText((String)getParam("username",""));
        // The "type" extra picks which stored balance is shown: "shopwallet" reads
        // shop_return_point and "mywallet" reads return_point. Any other value leaves the label as
        // laid out.
        if (getIntent().getStringExtra("type").equals("shopwallet")){
            balanceinttext.setText("天元宝余额："+getParam("shop_return_point",""));
        }else if (getIntent().getStringExtra("type").equals("mywallet")){
            balanceinttext.setText("天元宝余额："+getParam("return_point",""));
        }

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
                    // Integer division truncates before the multiply, so the preview is 8 for each
                    // whole 10000. For example, 25000 gives 25000/10000 = 2, then 2*8 = 16. Input
                    // that does not match the pattern, an empty field included, leaves the
                    // previous preview in place.
                    cashnumtext.setText(""+(long)Math.floor(Long.valueOf(intnumedit.getText().toString())/10000*8));
                }
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(TianExchangeActivity.this);
            }
        });
        surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets its own message before the format check runs.
                if (intnumedit.getText().toString().equals("")){
                    MethodUtil.showToast("您还没有输入需要兑换的金额",context);
                }else {
                    // The pattern runs first, so Long.valueOf only ever sees 1 to 18 digits. The
                    // && then requires a multiple of 10000: 20000 and 0 pass, while 15000 fails.
                    if (intnumedit.getText().toString().matches("\\d{1,18}") && Long.valueOf(intnumedit.getText().toString())%10000==0){
                        // This only builds the dialog and registers this activity as its listener.
                        // The amount is not saved here; it is read again from the field when the
                        // password arrives.
                        PassWordDialog passWordDialog=new PassWordDialog(TianExchangeActivity.this);
                        passWordDialog.setPasswordListener(TianExchangeActivity.this);
                    }else {
                        MethodUtil.showToast("请输入10000的整数倍",context);
                    }
                }
            }
        });
    }

    @Override
    public void password(String psw) {
        // PassWordDialog calls this with the entered password, and it is the only path to the
        // exchange request.
        getrequest(psw);
    }

    /**
     * 确认兑换
     */
    private void getrequest(String psw) {
        Map<String, String> params=new HashMap<String, String>();
        try {
            CreditsExchangeParam param=new CreditsExchangeParam();
            // The id from getParam is appended to "", so the member id goes out as text.
            param.setMember_id(getParam("id",0)+"");
            param.setAmount(intnumedit.getText().toString());
            // Only the result of MethodUtil.getMD5String goes into the payload, not the typed
            // password.
            param.setPaypassword(MethodUtil.getMD5String(psw));

            String rawJson = new Gson().toJson(param);
            //按117个字符分段加密
            ArrayList<String>strings=new ArrayList<>();
            // Each pass takes characters i to j, and j is clipped to the length on the last pass.
            // A 250-character JSON gives pieces 0-117, 117-234 and 234-250. Each piece goes
            // through RASUtil.Reversal and then RASUtil.myEncrypted, in that order.
            for (int i=0,j=117;rawJson.length()>i;i+=117,j+=117){
                if (rawJson.length()<=j){
                    j=rawJson.length();
                }
                String part=rawJson.substring(i,j);
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(part)));
            }
            // The processed pieces go out as one JSON array string under the single form field
            // "param". Their order in the array matches their order in the raw JSON.
            String json = new Gson().toJson(strings);
            params.put("param", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = null;
        // The endpoint follows the same "type" extra that chose the balance shown.
        if (getIntent().getStringExtra("type").equals("shopwallet")){
            path="https://app.walletdemo.example/Api/shop/return_point_to_amount";
        }else if (getIntent().getStringExtra("type").equals("mywallet")){
            path="https://app.walletdemo.example/Api/member/return_point_to_amount";
        }

        VolleyRequestUtil.RequestPost(context,path,
                "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // Only code and msg are read from the reply. Code 200 shows the message
                        // and closes the screen; any other code shows the message and keeps the
                        // screen open.
                        CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                        if (codeResult.getCode()==200){
                            MethodUtil.showToast(codeResult.getMsg(),context);
                            AppManagerUtil.instance().finishActivity(TianExchangeActivity.this);
                        }else {
                            MethodUtil.showToast(codeResult.getMsg(),context);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // VolleyErrorHelper turns network and HTTP failures into a readable
                        // message.
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
                    }
                });
    }

    /**
     * 获取天元宝兑换说明
     */
    private void getrequestInfo() {
        VolleyRequestUtil.RequestGet(context,"http://app.walletdemo.example/Api/index/return_point_to_amount_intro",
                "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            // The code is compared as the string "200". Any other code leaves the
                            // intro text unchanged without a message, and malformed JSON is only
                            // printed.
                            if (jsonObject.getString("code").equals("200")){
                                String intro=jsonObject.getJSONObject("data").getString("intro");
                                introtext.setText(intro);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
                    }
                });
    }
}
