/*
 * Sends the user's feedback text with their member id to the server. The screen closes only when
 * the server replies with code 200, and the server's message is shown as a toast in either case.
 */
package com.lorroto.personal.set;

import android.os.Bundle;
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
import com.lorroto.start.CodeResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private ImageButton backbtn;
    private EditText editText;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        backbtn = (ImageButton)findViewById(R.id.feedback_back);
        editText = (EditText)findViewById(R.id.feedback_content);
        button = (Button)findViewById(R.id.feedback_sure);

        backbtn.setOnClickListener(new MyClick());
        button.setOnClickListener(new MyClick());
    }

    private void getrequest() {
        Map<String, String> params = new HashMap<>();

        params.put("member_id",getParam("id",0)+"");
        // The text is trimmed, and nothing here blocks an empty submission; that is left to the
        // server's reply.
        params.put("content",editText.getText().toString().trim());
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/member/advice" , "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            //请求成功回调
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result,CodeResult.class);

                if (codeResult.getCode() == 200)
                {
                    // Closes the screen by class. The toast below still runs, so the success
                    // message appears after the screen closes.
                    AppManagerUtil.instance().finishActivity(FeedbackActivity.class);
                }
                MethodUtil.showToast(codeResult.getMsg(),BaseActivity.context);
            }
            //请求失败回调
            @Override
            public void onMyError(VolleyError error) {
                // Network and HTTP failures show the message from VolleyErrorHelper and leave the
                // text in place for another try.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, BaseActivity.context), BaseActivity.context);
            }            });
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.feedback_back)
            {
                AppManagerUtil.instance().finishActivity(FeedbackActivity.class);
            }
            if (v.getId() == R.id.feedback_sure)
            {
                // Every tap sends a new request; nothing disables the button while one is in
                // flight.
                getrequest();
            }
        }
    }
}
