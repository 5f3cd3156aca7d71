/*
 * Shows the member's withdrawable balance and sends a cash withdrawal request. inView() fills the
 * profile, wires the buttons and then calls getrequest() to load the withdrawable, pending and
 * paid totals. The confirm button accepts only a multiple of 100 and opens PassWordDialog. The
 * password it returns through password() drives getrequestwithdrow(), which posts the member id,
 * amount and hashed password as plain form fields. A 200 reply closes the screen, and any other
 * reply or an error is shown as a toast.
 */
package com.lorroto.personal.mywallet;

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
import com.lorroto.personal.mywallet.result.WithDrowCashResult;
import com.lorroto.start.LoginResult;
import com.lorroto.widget.dialog_passwords.PassWordDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额提现
 */
public class WithdrawCashActivity extends BaseActivity implements PassWordDialog.PasswordListener {

    private ImageButton backbtn;			//返回图标按钮
    private Button surebtn;					//确认按钮
    private RoundedImageView headimg;		//用户头像
    private EditText jineedit;				//金额输入框
    private TextView nicknametext;			//用户昵称
    private TextView balanceinttext;		//用户余额
    private TextView ketitext;				//可提现
    private TextView tixianztext;			//提现中
    private TextView yitixiantext;			//已提现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawcash);
        backbtn=(ImageButton)findViewById(R.id.withdrawcash_back);
        surebtn=(Button)findViewById(R.id.withdrawcash_sure);
        headimg=(RoundedImageView)findViewById(R.id.withdrawcash_userimg);
        jineedit=(EditText)findViewById(R.id.withdrawcash_jine);
        nicknametext=(TextView)findViewById(R.id.withdrawcash_username);
        balanceinttext=(TextView)findViewById(R.id.withdrawcash_yue);
        ketitext=(TextView)findViewById(R.id.withdrawcash_ketitext);
        tixianztext=(TextView)findViewById(R.id.withdrawcash_tixianztext);
        yitixiantext=(TextView)findViewById(R.id.withdrawcash_yitixiantext);
        inView();
    }

    private void inView() {
        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        VolleyRequestUtil.getImg(context, (String) getParam("face",""), headimg);

        nicknametext.setText((String)getParam("username",""));

        jineedit.setOnFocusChangeListener(new MethodUtil.editListener());
        MethodUtil.clearFocus(jineedit);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(WithdrawCashActivity.this);
            }
        });

        surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount=jineedit.getText().toString();
                // The pattern is tested first, so Long.valueOf never sees a sign, a decimal point
                // or more than 18 digits. After that the amount must divide by 100: 300 and 0
                // pass, 250 fails, and an empty field gets the same message.
                if (amount.matches("\\d{1,18}") && Long.valueOf(amount)%100==0){ // a whole number that fits a long
                    // The dialog is only created and given this activity as its listener. The
                    // amount is read again from the field when the password arrives.
                    PassWordDialog passWordDialog=new PassWordDialog(WithdrawCashActivity.this);
                    passWordDialog.setPasswordListener(WithdrawCashActivity.this);
                }else {
                    MethodUtil.showToast("请输入100的整数倍",context);
                }

            }
        });
        // The balance request runs last, after the listeners are set, and its reply fills the
        // labels asynchronously.
        getrequest();
    }

    /**
     * 获取用户余额
     */
    private void getrequest() {
        Map<String, String> params=new HashMap<String, String>();
        // The stored id is cast to Integer and appended to "", so member_id is sent as text.
        params.put("member_id",(Integer)getParam("id",0)+"");
        VolleyRequestUtil.RequestPost(context,"https://app.walletdemo.example/Api/member/member_amount",
               "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // data.amount fills both the withdrawable label and the balance line,
                        // while unpayed and payed fill the pending and already-withdrawn labels.
                        // Each value gets 元 appended.
                        WithDrowCashResult withDrowCashResult=new Gson().fromJson(result,WithDrowCashResult.class);
                        ketitext.setText(withDrowCashResult.getData().getAmount()+"元");
                        tixianztext.setText(withDrowCashResult.getData().getUnpayed()+"元");
                        yitixiantext.setText(withDrowCashResult.getData().getPayed()+"元");
                        balanceinttext.setText("余额："+withDrowCashResult.getData().getAmount()+"元");
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
                    }
                });
    }

    @Override
    public void password(String psw) {
        // PassWordDialog calls this with the entered password, and it is the only path to the
        // withdrawal request.
        getrequestwithdrow(psw);
    }

    /**
     * 提现
     */
    private void getrequestwithdrow(String psw) {
        Map<String, String> params=new HashMap<String, String>();
        params.put("member_id",(Integer)getParam("id",0)+"");
        // These fields are sent as separate form values and are not split or passed through
        // RASUtil. The amount is whatever the field holds at this moment.
        params.put("amount",jineedit.getText().toString());
        params.put("paypassword",MethodUtil.getMD5String(psw));
        VolleyRequestUtil.RequestPost(context,"https://app.walletdemo.example/Api/member/add_cash_log",
                "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // LoginResult is used here only for its code and msg. Code 200 finishes
                        // the activity and then shows the message through context.
                        LoginResult loginResult=new Gson().fromJson(result,LoginResult.class);
                        if (loginResult.getCode()==200){
                            AppManagerUtil.instance().finishActivity(WithdrawCashActivity.this);
                            MethodUtil.showToast(loginResult.getMsg(),context);
                        }else {
                            MethodUtil.showToast(loginResult.getMsg(),context);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
                    }
                });
    }
}
