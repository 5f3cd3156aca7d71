/*
 * Lets the user set a new password for the mobile number and code passed in the launching Intent
 * extras. onCreate reads those extras, findView binds and configures the two password fields, and
 * implement attaches a click listener to the back and confirm buttons. Confirming builds a
 * ResetPasswordParam and serialises it to JSON. It cuts that text into 117-character chunks,
 * passes each chunk through RASUtil, and posts the chunk list as the single "param" form value. A
 * reply code of 200 stores the new password value and shows a dialog whose button closes the
 * screen; any other code shows the server's message.
 */
package com.lorroto.start;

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
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity {
    private ImageButton backbut;
    private EditText passwordedit;
    private EditText againpasswordedit;
    private Button surebut;
    private String mobile;
    private String mobile_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        // Both extras are read before findView and implement run, so they are already set when
        // confirm is pressed; a missing extra leaves its field null.
        mobile=getIntent().getStringExtra("mobile");
        mobile_code=getIntent().getStringExtra("mobile_code");
        findView();
        implement();
    }

    private void findView() {
        passwordedit= (EditText) findViewById(R.id.resetpassword_password);
        // Both fields get the same password input type and a 16-character cap; setFilters replaces
        // any filters the layout declared for these fields.
        againpasswordedit=(EditText)findViewById(R.id.resetpassword_againpassword);
        backbut=(ImageButton)findViewById(R.id.resetpassword_back);
        surebut=(Button)findViewById(R.id.resetpassword_sure);
        //设置输入类型为密码
        passwordedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //限制最长输入
        passwordedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        //设置输入类型为密码
        againpasswordedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //限制最长输入
        againpasswordedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    private void implement() {
        // Each button gets its own MyClick instance; the handler tells them apart only by view id,
        // so the class keeps no state.
        backbut.setOnClickListener(new MyClick());
        surebut.setOnClickListener(new MyClick());
    }
    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.resetpassword_back){
                AppManagerUtil.instance().finishActivity(ResetPasswordActivity.this);
            }
            if(v.getId()==R.id.resetpassword_sure){
                getrequestreset();
            }
        }
    }

    private void getrequestreset() {
        //参数拼装为JSON
        Map<String, String> params = new HashMap<String, String>();
        try {
            //创建默认的 Gson 解析对象
            Gson gson = new Gson();
            //将Java 对象转换成 字符串
            ResetPasswordParam passwordParam=new ResetPasswordParam();
            passwordParam.setMobile(mobile);
            passwordParam.setMobile_code(mobile_code);
            // Only the values returned by MethodUtil.getMD5String go into the request, never the
            // typed text itself; old_password is always sent as an empty string.
            passwordParam.setPassword(MethodUtil.getMD5String(passwordedit.getText().toString()));
            passwordParam.setRepassword(MethodUtil.getMD5String(againpasswordedit.getText().toString()));
            passwordParam.setOld_password("");
            String rawJson = gson.toJson(passwordParam);
            ArrayList<String> strings=new ArrayList<>();
            // start and end mark a 117-character window that moves forward until it passes the end
            // of the text. For a 250-character rawJson, the chunks are [0,117), [117,234) and
            // [234,250), because end is cut down to 250 on the third pass; start then becomes 351
            // and the loop stops.
            int start=0;
            int end=117;
            //分段加密
            while (rawJson.length()>start) {
                if(rawJson.length()<=end) {
                    end=rawJson.length();
                }
                String temp=rawJson.substring(start,end);
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
                start=start+117;
                end=end+117;
            }
            // The chunk list becomes a JSON array of strings in the order the chunks were cut.
            String json=new Gson().toJson(strings);
            params.put("param", json);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(context,"https://api.example/Api/member/modify_password", "tag",params, new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The reply is parsed into CodeResult, and only code 200 takes the success path.
                CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                if ( codeResult.getCode()==200){
                    // The saved value is computed again from the current field text, so it matches
                    // what was sent only if the field has not been edited since.
                    saveParam("password",MethodUtil.getMD5String(passwordedit.getText().toString()));
                    final CommonDialog.Builder builder= new CommonDialog.Builder(ResetPasswordActivity.this);
                    builder.setView(R.layout.dialog_passwordhint)
                            .fromBottomToMiddle()
                            .fullWidth().create()
                            .show();
                    // The activity closes only after the dialog's own button is pressed, and the
                    // dialog is dismissed first.
                    builder.getView(R.id.dialog_findpassword_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            AppManagerUtil.instance().finishActivity(ResetPasswordActivity.this);

                        }
                    });
                }else {
                    MethodUtil.showToast(codeResult.getMsg(),context);
                }

            }
            @Override
            public void onMyError(VolleyError error) {
                // Network or HTTP failures are turned into a message by VolleyErrorHelper and
                // shown as a toast; the screen stays open.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }

        });
    }


}
