/*
 * Drives the login screen: it validates a phone number and password, sends them to the member
 * login endpoint as JSON cut into 117-character pieces, each reversed and encrypted, and on
 * success stores the returned profile and account fields through saveParam. Moving to the home
 * screen waits until the chat client reports a connection to MyConnectionListener, and the isFirst
 * flag limits that move to once; later disconnects are reported or retried there. The WeChat and
 * QQ buttons instead run third-party authorization through UMShareAPI, whose results come back
 * through onActivityResult into umAuthListener. The loginResult field carries the HTTP reply over
 * to later chat reconnects.
 */
package com.lorroto.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.home.HomeActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    private Button loginbut,registerbut,weixinbut,qqbut;
    private EditText usernameedit,passwordedit;
    private String username,password;
    private TextView textView;
    /**
     * Callback for the authorization started by the WeChat and QQ buttons; success leaves this
     * screen for HomeActivity without calling the member login endpoint or saving any profile
     * data.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            MethodUtil.showToast("登录成功", context);
            finish();
            AppManagerUtil.instance().finishActivity(LoginActivity.this);
            startActivity(HomeActivity.class);
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权错误
            MethodUtil.showToast("登录失败", context);
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //取消授权
            MethodUtil.showToast("取消登录", context);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run before implement, because implement attaches listeners to the views
        // that findView assigns; in the other order the button fields would still be null.
        findView();
        implement();
    }
    private void findView() {
        loginbut = (Button) findViewById(R.id.login_login);
        registerbut = (Button) findViewById(R.id.login_register);
        weixinbut = (Button) findViewById(R.id.login_weixin);
        qqbut = (Button) findViewById(R.id.login_qq);
        usernameedit = (EditText) findViewById(R.id.login_username);
        passwordedit = (EditText) findViewById(R.id.login_userpassword);
        textView= (TextView) findViewById(R.id.login_wangji);
        usernameedit.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码输入格式
        // Caps the phone at 11 characters; the phone input type only shapes the keyboard, so the
        // real format check happens on click.
        usernameedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        passwordedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // Shows the soft keyboard when the password field gains focus and hides it when focus
        // leaves.
        passwordedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    MethodUtil.showSoftInputFromWindow(passwordedit);
                }else {
                    MethodUtil.hideSoftInputFromWindow(LoginActivity.this);
                }
            }
        });
    }
    private void implement() {
        // Each view gets its own MyClick instance; they hold no state, so a single shared instance
        // would behave the same.
        loginbut.setOnClickListener(new MyClick());
        registerbut.setOnClickListener(new MyClick());
        weixinbut.setOnClickListener(new MyClick());
        qqbut.setOnClickListener(new MyClick());
        textView.setOnClickListener(new MyClick());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI finish an authorization started by doOauthVerify,
        // so that flows returning through an activity result can reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Branches on the clicked view's id with separate if statements; the ids differ, so at most
     * one branch runs per click.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_login){
                username = MethodUtil.removeAllSpace(usernameedit.getText().toString());
                password = passwordedit.getText().toString();
                // Spaces are stripped before judgePhoneQual checks the number, so "138 0000 0000"
                // is tested as "13800000000".
                if (MethodUtil.judgePhoneQual(username)){
                    if (password.equals("")){
                        MethodUtil.showToast("密码不能为空", LoginActivity.this);
                    }else {
                        // The progress dialog stays up until the server rejects the login, the
                        // request fails, the chat connection is first reported, or a chat relogin
                        // fails.
                        DialogUitl.showProgressDialog(LoginActivity.this,"正在登录...");
                        getrequestlogin();
                    }
                }else {
                    MethodUtil.showToast("手机号码输入有误", LoginActivity.this);
                }
            }
            if (v.getId() == R.id.login_register){
                startActivity(RegisterActivity.class);
            }
            if (v.getId() == R.id.login_weixin){
                UMShareAPI mShareAPI = UMShareAPI.get( LoginActivity.this );
                mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
            if (v.getId() == R.id.login_qq){
                UMShareAPI mShareAPI = UMShareAPI.get( LoginActivity.this );
                mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
            }
            if (v.getId() == R.id.login_wangji){
                startActivity(FindPasswordActivity.class);
            }
        }
    }
    /**
     * Kept from the last successful reply so that onDisconnected can rebuild the chat credentials
     * from the member id.
     */
    private LoginResult loginResult;
    private void getrequestlogin(){
        Map<String,String> params = new HashMap<>();
        try {
            LoginParam loginParam = new LoginParam();
            // The phone is sent without spaces, and the password as the MD5 of its space-stripped
            // text; the same MD5 is saved after success.
            loginParam.setMobile(MethodUtil.removeAllSpace(usernameedit.getText().toString()));//手机号
            loginParam.setPassword(MethodUtil.getMD5String(MethodUtil.removeAllSpace(passwordedit.getText().toString())));//密码加密
            String rawJson = new Gson().toJson(loginParam);
            ArrayList<String> strings = new ArrayList<>();
            int start = 0;
            // Pieces are 117 characters long, with the last one shorter. For a 250-character JSON
            // string the loop takes [0,117), then [117,234), then clamps end to 250 for [234,250),
            // and stops when start reaches 351.
            int end = 117;
            // 按117字符分段，逐段反转后加密
            while (rawJson.length() > start){
                if (rawJson.length() <= end){
                    end = rawJson.length();
                }
                String temp = rawJson.substring(start,end);
                // Each piece is reversed with RASUtil.Reversal before RASUtil.myEncrypted. The
                // pieces keep their order in the list, which is then serialized as a JSON array
                // under the "param" key.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
                start = start+117;
                end = end+117;
            }
            String json = new Gson().toJson(strings);
            params.put("param", json);
            System.out.println(json);
        }catch (Exception e){
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(context, "https://app.mall.example/Api/member/login", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                loginResult = new Gson().fromJson(result, LoginResult.class);
                // Only code 200 counts as success; any other code shows the server's msg and
                // closes the dialog.
                if (loginResult.getCode() == 200){
                    saveParam("username",loginResult.getData().getUser_name());
                    saveParam("mobile",loginResult.getData().getMobile());
                    saveParam("id",loginResult.getData().getMember_id());
                    saveParam("parent_id",loginResult.getData().getParent_id());
                    saveParam("rank_name",loginResult.getData().getRank_name());
                    saveParam("province",loginResult.getData().getProvince());
                    saveParam("face",loginResult.getData().getFace_path());
                    saveParam("city",loginResult.getData().getCity());
                    saveParam("area",loginResult.getData().getArea());
                    saveParam("shop_id",loginResult.getData().getShop_id());
                    saveParam("amount",loginResult.getData().getAccount().getAmount());
                    saveParam("point",loginResult.getData().getAccount().getPoint());
                    saveParam("return_point",loginResult.getData().getAccount().getReturn_point());
                    saveParam("reserve_point",loginResult.getData().getAccount().getReserve_point());
                    saveParam("exp_coins",loginResult.getData().getAccount().getExp_coins());
                    saveParam("love_fund",loginResult.getData().getAccount().getLove_fund());
                    saveParam("insurance",loginResult.getData().getAccount().getInsurance());
                    saveParam("stock",loginResult.getData().getAccount().getStock());
                    saveParam("is_freeze",loginResult.getData().getAccount().getIs_freeze());
                    saveParam("password",MethodUtil.getMD5String(MethodUtil.removeAllSpace(passwordedit.getText().toString())));//保存密码的MD5
                    // The home screen is opened from the connection listener, not here, so the
                    // dialog keeps showing until the chat client reports a connection.
                    EMClient.getInstance().addConnectionListener(new MyConnectionListener());
                }else {
                    MethodUtil.showToast(loginResult.getMsg(), context);
                    DialogUitl.dismissProgressDialog();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * Shared by every MyConnectionListener instance, so the move to the home screen and the group
     * and conversation loads happen only on the first onConnected for this activity.
     */
    private boolean isFirst = true;
    private class MyConnectionListener implements EMConnectionListener {
        @Override public void onConnected() {
            if (isFirst){
                DialogUitl.dismissProgressDialog();
                AppManagerUtil.instance().finishActivity(LoginActivity.this);
                startActivity(HomeActivity.class);
                isFirst = false;
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            }
        }
        @Override public void onDisconnected(final int error) {
            // The work is posted to the UI thread because it shows toasts and may exit the app.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (error == EMError.USER_REMOVED) {
                        MethodUtil.showToast("账号已被移除", context);
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        MethodUtil.showToast("当前账号已在另外的手机上登陆", context);
                        // The account was signed in on another device, so the chat client is
                        // logged out and the whole app is closed through AppExit.
                        EMClient.getInstance().logout(true);
                        AppManagerUtil.instance().AppExit(context);
                    } else {
                        if (NetUtils.hasNetwork(LoginActivity.this)){
                            // For any other disconnect, retries the chat login when a network is
                            // available, using the MD5 of the member id from loginResult as both
                            // the user name and the password. Success is only logged; failure
                            // closes the dialog and asks the user to log in again.
                            EMClient.getInstance().login(MethodUtil.getMD5String(""+loginResult.getData().getMember_id()), MethodUtil.getMD5String(""+loginResult.getData().getMember_id()), new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                    Log.d("main", "登录聊天服务器成功！");
                                }

                                @Override
                                public void onProgress(int progress, String status) {
                                }

                                @Override
                                public void onError(int code, String message) {
                                    DialogUitl.dismissProgressDialog();
                                    MethodUtil.showToast("连接不到服务器，请重新登录", context);
                                }
                            });
                        }else{
                            MethodUtil.showToast("当前网络不可用，请检查网络设置", context);
                        }
                    }
                }
            });
        }
    }
}
