/*
 * Collects a phone number, requests an SMS verification code for it, and hands the number and
 * typed code to ResetPasswordActivity. onCreate binds the views and gives each button the same
 * kind of click handler, which tells buttons apart by view id. The code request serializes the
 * number to JSON, splits it into 117-character chunks, reverses and encrypts each one with
 * RASUtil, and posts the JSON array of results as the "param" field. A reply code of 200 starts a
 * 60-second countdown on the code button.
 */
package com.lorroto.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.widget.TimeCountUtil;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity {
    /** 获取验证码 */private Button getyzmbut;
    /** 确认 */private Button surebut;
    /** 返回 */private ImageButton backbut;
    /** 用户名 */private EditText usernameedit;
    /** 验证码 */private EditText yzmedit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        findView();
        implement();
    }

    private void findView() {
        usernameedit = (EditText) findViewById(R.id.findpassword_username);
        yzmedit = (EditText) findViewById(R.id.findpassword_yzm);
        getyzmbut = (Button) findViewById(R.id.findpassword_getyzm);
        surebut = (Button) findViewById(R.id.findpassword_sure);
        backbut = (ImageButton) findViewById(R.id.findpassword_back);
        //设置数字输入法
        usernameedit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Limits the field to 11 characters; the number is checked with judgePhoneQual only when
        // the code button is clicked.
        usernameedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    private void implement(){
        //获取验证码接口
        getyzmbut.setOnClickListener(new MyClick());
        //返回接口
        backbut.setOnClickListener(new MyClick());
        //下一步接口
        surebut.setOnClickListener(new MyClick());
    }


    /** 获取验证码接口 */
    private void getrequestcode() {
        // If building the payload throws, the stack trace is printed and the request is still sent
        // with whatever params holds.
        Map<String, String> params = new HashMap<String, String>();
        try {
            final CodeParam codeParam = new CodeParam();
            // Spaces are removed before the number is serialized.
            codeParam.setMobile(MethodUtil.removeAllSpace(usernameedit.getText().toString()));
            String rawJson = new Gson().toJson(codeParam);
            ArrayList<String> strings = new ArrayList<>();
            int start = 0;
            // Chunks are 117 characters long; a 250-character JSON string gives slices [0,117),
            // [117,234) and [234,250), with the last end clamped to the length, and the loop stops
            // once start reaches 351.
            int end = 117;
            while (rawJson.length() > start) {
                if (rawJson.length() <= end) {
                    end = rawJson.length();
                }
                String temp = rawJson.substring(start, end);
                // Each chunk is reversed first and then encrypted, and the results stay in chunk
                // order in the list.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
                start += 117;
                end += 117;
            }
            // The server receives a JSON array of encrypted strings rather than the raw JSON
            // object.
            String json = new Gson().toJson(strings);
            params.put("param", json);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/member/send_sms", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                // Only code 200 counts as success; any other code shows the server's msg text.
                if (codeResult.getCode() == 200) {
                    MethodUtil.showToast("验证码已发送，请查收", context);
                    // Counts down 60000 ms in 1000 ms ticks on getyzmbut.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(FindPasswordActivity.this, 60000, 1000, getyzmbut);
                    timeCountUtil.start();
                } else {
                    MethodUtil.showToast(codeResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server errors are turned into a readable message by
                // VolleyErrorHelper.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The checks are separate ifs, not else-ifs, so each one compares the clicked view's
            // id on its own.
            if (v.getId()==backbut.getId()){
                AppManagerUtil.instance().finishActivity(FindPasswordActivity.this);
            }

            if (v.getId()==getyzmbut.getId()){
                if (MethodUtil.judgePhoneQual(usernameedit.getText().toString())) {
                    getrequestcode(); //发送验证码请求
                } else {
                    MethodUtil.showToast("您输入的手机号码不正确", context);
                }
            }

            // The code is not checked here; the typed number and code are passed as the extras
            // mobile and mobile_code, and unlike the SMS request the number keeps any spaces. This
            // activity is finished before the next one starts.
            if (v.getId()==surebut.getId()){
                AppManagerUtil.instance().finishActivity(FindPasswordActivity.this);
                Intent intent=new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);
                intent.putExtra("mobile",usernameedit.getText().toString());
                intent.putExtra("mobile_code",yzmedit.getText().toString());
                startActivity(intent);
            }
        }
    }
}
