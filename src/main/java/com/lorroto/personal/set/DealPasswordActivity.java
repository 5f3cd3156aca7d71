/*
 * Asks the server to send a verification code to a phone number, then passes the number and the
 * typed code to ResetDealPasswordActivity. The request body is built by splitting the JSON of a
 * DealPasswordParam into chunks of 117 characters, encrypting each chunk and sending the list as
 * one "param" field. A successful send starts a 60-second countdown on the get-code button;
 * confirming does not check the code on this screen.
 */
package com.lorroto.personal.set;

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
import com.lorroto.start.CodeResult;
import com.lorroto.widget.TimeCountUtil;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DealPasswordActivity extends BaseActivity {

    private EditText usernameedit;
    private EditText yzmedit;
    private Button getyzmbut;
    private Button surebut;
    private ImageButton backbut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealpassword);
        findView();
        implement();
    }

    private void findView() {
        usernameedit = (EditText)findViewById(R.id.dealpassword_username);
        yzmedit = (EditText)findViewById(R.id.dealpassword_yzm);
        getyzmbut = (Button)findViewById(R.id.dealpassword_getyzm);
        surebut = (Button)findViewById(R.id.dealpassword_sure);
        backbut = (ImageButton)findViewById(R.id.dealpassword_back);

        // Phone keypad with at most 11 characters, which matches the 11-digit mobile numbers
        // MethodUtil.judgePhoneQual is given.
        usernameedit.setInputType(InputType.TYPE_CLASS_PHONE);
        usernameedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    private  void implement()
    {
        getyzmbut.setOnClickListener(new MyClick());
        backbut.setOnClickListener(new MyClick());
        surebut.setOnClickListener(new MyClick());
    }
    private void getrequestcode() {
        Map<String, String> params = new HashMap<>();
        try {
            DealPasswordParam codeParam = new DealPasswordParam();
            // Spaces are removed before the number is sent, but the check in onClick and the extra
            // passed on confirm use the raw text.
            codeParam.setMobile(MethodUtil.removeAllSpace(usernameedit.getText().toString()));
            codeParam.setMember_id(getParam("id",0)+"");

            String rawJson = new Gson().toJson(codeParam);

            //得到json字符串后，对字符串进行rsa加密
            //因为rsa加密有长度限制，所以需要对其分块
            int start = 0;
            int end = 117;
            int len = rawJson.length();
            ArrayList<String> strings = new ArrayList<>();
            // Worked case with a length of 250: the chunks are [0,117), [117,234) and then
            // [234,250), where end is capped at the string length; start then becomes 351 and the
            // loop stops. An empty string gives no chunks.
            while (len > start)
            {
                String temp;
                if (rawJson.length() <= end)
                {
                    end = rawJson.length();
                }
                temp =  rawJson.substring(start, end);
                // Each chunk is reversed by RASUtil.Reversal and then encrypted on its own, and
                // the list keeps the chunk order.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
                start = start + 117;
                end = end + 117;
            }
            // Sent as a JSON array of encrypted strings in the single form field "param".
            String json = new Gson().toJson(strings);
            params.put("param", json);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/member/send_sms", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            //请求成功回调
            @Override
            public void onMySuccess(String result) {

                CodeResult codeResult = new Gson().fromJson(result,CodeResult.class);
                // A code other than 200 shows the server's msg and starts no countdown, so the
                // button stays usable.
                if (codeResult.getCode() == 200)
                {
                    MethodUtil.showToast("验证码已发送，请查收",BaseActivity.context);
                    // 60000 ms in total with a tick every 1000 ms, shown on getyzmbut.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(DealPasswordActivity.this, 60000, 1000, getyzmbut);
                    timeCountUtil.start();
                }
                else {
                    MethodUtil.showToast(codeResult.getMsg(),BaseActivity.context);
                }
            }

            //请求失败回调
            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, BaseActivity.context), BaseActivity.context);
            }
        });
    }
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The three ids differ, so only one of these separate ifs matches a click.
            if (v.getId() == R.id.dealpassword_back)
            {
                AppManagerUtil.instance().finishActivity(DealPasswordActivity.this);
            }
            if (v.getId() == R.id.dealpassword_getyzm)
            {
                if (MethodUtil.judgePhoneQual(usernameedit.getText().toString()))
                {
                    getrequestcode();
                }
                else {
                    MethodUtil.showToast("您输入的手机号码不正确",context);
                }
            }
            if (v.getId() == R.id.dealpassword_sure)
            {
                // This screen is finished first and the reset screen is then started with the
                // number and the code exactly as typed, spaces included.
                AppManagerUtil.instance().finishActivity(DealPasswordActivity.this);
                Intent intent = new Intent(DealPasswordActivity.this,ResetDealPasswordActivity.class);
                intent.putExtra("mobile",usernameedit.getText().toString());
                intent.putExtra("mobile_code",yzmedit.getText().toString());
                DealPasswordActivity.this.startActivity(intent);
            }
        }
    }
}
