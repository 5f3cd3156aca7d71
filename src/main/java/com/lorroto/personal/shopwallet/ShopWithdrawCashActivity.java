/*
 * Shows a shop wallet's withdrawable, pending and withdrawn amounts and submits a cash withdrawal.
 * onCreate binds the views and calls inView, which fills the avatar and nickname from stored
 * params, wires the two buttons and starts getrequest to load the amounts. The confirm button
 * checks the typed amount and creates a PassWordDialog whose listener is this activity. The
 * entered password arrives in password(), which posts the withdrawal through getrequestwithdrow.
 * Both requests read the member id from the stored "id" param.
 */
package com.lorroto.personal.shopwallet;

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
import com.lorroto.personal.shopwallet.result.WithDrowCashResult;
import com.lorroto.start.LoginResult;
import com.lorroto.widget.dialog_passwords.PassWordDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the PasswordListener of the dialog it creates, so the password typed there comes back to
 * password() in this class.
 */
public class ShopWithdrawCashActivity extends BaseActivity implements PassWordDialog.PasswordListener {
    
    private ImageButton backbtn;     //返回
    private Button surebtn;          //确定
    private RoundedImageView headimg; //头像
    private EditText jineedit;        //提现金额
    private TextView nicknametext;    //昵称
    private TextView balanceinttext;  //余额
    private TextView ketitext;        //可提现余额
    private TextView tixianztext;     //提现中余额
    private TextView yitixiantext;    //已提现余额
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawcash);
        
        backbtn = (ImageButton) findViewById(R.id.withdrawcash_back);
        surebtn = (Button) findViewById(R.id.withdrawcash_sure);
        headimg = (RoundedImageView) findViewById(R.id.withdrawcash_userimg);
        jineedit = (EditText) findViewById(R.id.withdrawcash_jine);
        nicknametext = (TextView) findViewById(R.id.withdrawcash_username);
        balanceinttext = (TextView) findViewById(R.id.withdrawcash_yue);
        ketitext = (TextView) findViewById(R.id.withdrawcash_ketitext);
        tixianztext = (TextView) findViewById(R.id.withdrawcash_tixianztext);
        yitixiantext = (TextView) findViewById(R.id.withdrawcash_yitixiantext);
        
        // inView runs only after every findViewById call because it uses all the bound fields.
        inView();
    }
    
    private void inView(){

        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The avatar URL comes from the stored "face" param, with an empty string when none is
        // stored.
        VolleyRequestUtil.getImg(context,(String)getParam("face", ""),headimg);

        nicknametext.setText((String)getParam("username",""));
        
        jineedit.setOnFocusChangeListener(new MethodUtil.editListener());
        MethodUtil.clearFocus(jineedit);
        
        backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManagerUtil.instance().finishActivity(ShopWithdrawCashActivity.this);
                }
            });
        
        surebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int amount;
                    try {
                        // Integer.valueOf rejects empty, decimal or non-digit text and values
                        // beyond int range, and all of these fall into the catch.
                        amount = Integer.valueOf(jineedit.getText().toString());
                    } catch (NumberFormatException e) {
                        // 非数字或空输入按无效金额处理
                        amount = -1;
                    }
                    // Only multiples of 100 go on: 300 % 100 is 0 and creates the dialog, while
                    // 250 % 100 is 50 and shows the toast. The -1 fallback gives -1 % 100 = -1 in
                    // Java, so bad input also shows the toast.
                    if(amount%100 == 0) {
                       // The dialog is not kept in a field; the activity receives the password
                       // only through the listener set on the next line.
                       final PassWordDialog passWordDialog = new PassWordDialog(ShopWithdrawCashActivity.this);
                       passWordDialog.setPasswordListener(ShopWithdrawCashActivity.this);
                    } else {
                           MethodUtil.showToast("请输入100的整数倍", context);
                    }
                }
            });

        // Balances load once, when the screen is created, and do not depend on any withdrawal.
        getrequest();
    }
    
    
      private void getrequest() {
	Map<String, String> params=new HashMap<>();
	// The stored id is cast to int and sent as text; 0 is sent when no id is stored.
	params.put("member_id",""+(int)getParam("id",0));
	VolleyRequestUtil.RequestPost(context, "https://app.shopwallet-api.example/Api/shop/shop_amount", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
		@Override
		public void onMySuccess(String result) {
		    Gson gson=new Gson();
		    WithDrowCashResult withDrowCashResult= gson.fromJson(result,WithDrowCashResult.class);
                    // The data object's amount fills both the withdrawable line and the balance
                    // line; each value gets the yuan suffix.
                    ketitext.setText(withDrowCashResult.getData().getAmount()+"元");
                    tixianztext.setText(withDrowCashResult.getData().getUnpayed()+"元");
                    yitixiantext.setText(withDrowCashResult.getData().getPayed()+"元");
                    balanceinttext.setText("余额："+withDrowCashResult.getData().getAmount()+"元");
		
		}
		@Override
		public void onMyError(VolleyError error) {
                // On a network or server error only a toast appears, and the amount views keep
                // their layout text.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
		}
	});
            
    }
    
      @Override
      public void password(String pass) {
          		 // Runs once the dialog reports a password; the amount is read from the field
          		 // inside the request.
          		 getrequestwithdrow(pass);

      }
      
      private void getrequestwithdrow(String pass) {
  	Map<String, String> params=new HashMap<>();
  	params.put("member_id",""+(int)getParam("id",0));
	// Sends the field's raw text as it reads at this moment, not the int the button checked.
	params.put("amount",jineedit.getText().toString());
	// The password is sent as the output of MethodUtil.getMD5String, not as the typed text.
	params.put("paypassword", MethodUtil.getMD5String(pass));
  	VolleyRequestUtil.RequestPost(context, "https://app.shopwallet-api.example/Api/shop/add_cash_log", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
  		@Override
  		public void onMySuccess(String result) {
  		    Gson gson = new Gson();
		    // The reply is parsed with LoginResult's shape, and only its code and msg are read.
		    LoginResult loginResult = gson.fromJson(result,LoginResult.class);
                    
                    // Code 200 closes the screen and shows the server message. Any other code only
                    // shows the message, so the screen stays open with the typed amount for
                    // another try.
                    if(loginResult.getCode()==200) {
                        AppManagerUtil.instance().finishActivity(ShopWithdrawCashActivity.this);
                        MethodUtil.showToast(loginResult.getMsg(), context);
                    } else {	   
                        MethodUtil.showToast(loginResult.getMsg(), context);
  		
        	}
  		}
  		@Override
  		public void onMyError(VolleyError error) {
		    MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
  		}
  	});              
      }   
    
}
