/*
 * Collects a phone number, SMS code, password with confirmation, and an area for a new account.
 * The code button checks the phone number and posts it to send_sms as chunked encrypted JSON; on a
 * 200 reply it starts a 60-second countdown on that button. The area comes from the AdressChoose
 * dialog, whose choose callback fills the three labels and areaid. The register button checks the
 * fields in order and posts them as plain form fields with MD5-hashed passwords, closing the
 * screen on success.
 */
package com.lorroto.start;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.TimeCountUtil;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements AdressChoose.OnChooseListener {
    private EditText usernameedit, yzmedit, passwordedit, againpasswordedit;
    private ImageButton backbut;
    private TextView logintext,provincetext,citytext,areatext;
    private Button registerbut, getyzmbut;
    private RelativeLayout clooseadress;
    private AdressChoose adressChoose;
    /**
     * Stays null until the dialog calls choose. The register check relies on this to require an
     * area.
     */
    private String areaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findView();
        implement();
        adressChoose = new AdressChoose(this);
        adressChoose.setOnChooseListener(this);
    }

    private void findView() {
        usernameedit = (EditText) findViewById(R.id.register_username);
        yzmedit = (EditText) findViewById(R.id.register_yzm);
        passwordedit = (EditText) findViewById(R.id.register_password);
        againpasswordedit = (EditText) findViewById(R.id.register_againpassword);
        registerbut = (Button) findViewById(R.id.register_sure);
        getyzmbut = (Button) findViewById(R.id.register_getyzm);
        clooseadress = (RelativeLayout) findViewById(R.id.register_arrdess);
        backbut = (ImageButton) findViewById(R.id.register_back);
        logintext = (TextView) findViewById(R.id.register_login);
        provincetext = (TextView) findViewById(R.id.register_province);
        citytext = (TextView) findViewById(R.id.register_city);
        areatext = (TextView) findViewById(R.id.register_area);
        // Phone input is capped at 11 characters and both password fields at 16. Beyond that, the
        // passwords are only checked for being non-empty.
        usernameedit.setInputType(InputType.TYPE_CLASS_PHONE);
        usernameedit.setFilters(new InputFilter[]{new LengthFilter(11)});
        passwordedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordedit.setFilters(new InputFilter[]{new LengthFilter(16)});
        againpasswordedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        againpasswordedit.setFilters(new InputFilter[]{new LengthFilter(16)});
    }

    /**
     * Each view gets its own MyClick instance. They share no state, since onClick dispatches only
     * on the view id.
     */
    private void implement() {
        registerbut.setOnClickListener(new MyClick());
        getyzmbut.setOnClickListener(new MyClick());
        backbut.setOnClickListener(new MyClick());
        logintext.setOnClickListener(new MyClick());
        clooseadress.setOnClickListener(new MyClick());
    }
    /**
     * Called by AdressChoose after a selection. The areaid it stores is later sent as the area
     * field.
     */
    @Override
    public void choose(String province, String city, String area,String areaid) {
        provincetext.setText(province);
        citytext.setText(city);
        areatext.setText(area);
        this.areaid=areaid;
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checks run in this order and only the first failure is shown. The two passwords
            // are not compared here; both hashes are sent.
            if (v.getId() == R.id.register_sure) {
                if(!MethodUtil.judgePhoneQual(usernameedit.getText().toString())){
                    MethodUtil.showToast("您输入的手机号码不正确",context);
                }else if(yzmedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入验证码",context);
                }else if(passwordedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入密码",context);
                }else if(againpasswordedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入确认密码", context);
                }else if(areaid==null){
                    MethodUtil.showToast("请选择地区", context);
                }else {
                    getrequestregister();
                }
            }
            if (v.getId() == R.id.register_login) {
                AppManagerUtil.instance().finishActivity(RegisterActivity.this);
            }
            if (v.getId() == R.id.register_back) {
                AppManagerUtil.instance().finishActivity(RegisterActivity.this);
            }
            if (v.getId() == R.id.register_getyzm) {
                if(MethodUtil.judgePhoneQual(usernameedit.getText().toString())) {
                    getrequestcode();
                }else {
                    MethodUtil.showToast("您输入的手机号码不正确",context);
                }
            }
            if (v.getId() == R.id.register_arrdess) {
                // Once an area has been picked, the label no longer shows the prompt text, so the
                // current choice is handed back to the dialog before it opens.
                if(!provincetext.getText().toString().trim().equals("请点击选择地区")) {
                    adressChoose.setArea(areatext.getText().toString());
                    adressChoose.setCity(citytext.getText().toString());
                    adressChoose.setProvince(provincetext.getText().toString());
                }
                adressChoose.showDialog();
            }
        }
    }

    /**
     * Sends only the space-stripped phone number, encrypted the same way as the login body: split
     * into pieces, each passed through RASUtil.Reversal and RASUtil.myEncrypted, and sent as a
     * JSON array in param.
     */
    private void getrequestcode() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            CodeParam param = new CodeParam();
            param.setMobile(MethodUtil.removeAllSpace(usernameedit.getText().toString()));
            String rawJson = new Gson().toJson(param);
            ArrayList<String> array = new ArrayList<>();
            int m = 0;//本次分割的起始位置
            int n = 117;//本次分割的结束位置
            // Pieces are at most 117 characters. For example, a 120-character body yields the
            // ranges 0–117 and 117–120, and a body of 117 characters or fewer yields a single
            // piece.
            while (rawJson.length() > m) {
                if (rawJson.length() <= n) {
                    n = rawJson.length();
                }
                String temp = rawJson.substring(m, n);//分割
                array.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
                m = n;
                n = n + 117;
            }
            String json=new Gson().toJson(array);
            params.put("param",json);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(context, "https://api.example/Api/member/send_sms", "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                final CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                if (codeResult.getCode() == 200) {
                    MethodUtil.showToast("验证码已发送，请查收", context);
                    // The countdown runs on getyzmbut for 60000 ms with a 1000 ms tick, giving 60
                    // steps. It starts only on a 200 reply.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60000, 1000, getyzmbut);
                    timeCountUtil.start();
                } else {
                    MethodUtil.showToast(codeResult.getMsg(), RegisterActivity.context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {

                // On a network error only the message is shown and no countdown is started.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), RegisterActivity.context);
            }
        });

    }
    /**
     * Unlike the code request, this body is not encrypted. Mobile, code and area go as plain
     * fields, and both passwords as strings from MethodUtil.getMD5String.
     */
    private void getrequestregister() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", MethodUtil.removeAllSpace(usernameedit.getText().toString()));
        params.put("mobile_code", yzmedit.getText().toString());
        params.put("password", MethodUtil.getMD5String(passwordedit.getText().toString()));
        params.put("repassword", MethodUtil.getMD5String(againpasswordedit.getText().toString()));
        params.put("area", areaid);
        VolleyRequestUtil.RequestPost(context, "https://api.example/Api/member/register", "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                final CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                if (codeResult.getCode() == 200) {
                    MethodUtil.showToast("注册成功", context);
                    // Success only closes this screen; nothing is saved locally and no login is
                    // made here.
                    AppManagerUtil.instance().finishActivity(RegisterActivity.this);
                } else {
                    // On failure the form keeps its contents, so the user can correct them after
                    // reading the server message.
                    MethodUtil.showToast(codeResult.getMsg(), RegisterActivity.context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {

                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), RegisterActivity.context);
            }
        });

    }
}
