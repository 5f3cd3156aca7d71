/*
 * Lets the user change the login password: onCreate binds the three password fields and two
 * buttons, and MyClick checks the fields on confirm before calling getrequest. getrequest
 * MD5-hashes the new, confirm and old passwords into a ResetPasswordParam together with the stored
 * mobile number, serializes it with Gson, encrypts it in 117-character chunks and posts the chunk
 * list as the single form field "param". On a 200 reply the new hash is saved and a dialog is
 * shown whose button closes the screen; any other reply or a network error becomes a toast.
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
import com.lorroto.RASUtil;
import com.lorroto.personal.mywallet.result.MyWalletResult;
import com.lorroto.start.ResetPasswordParam;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改登录密码
 */
public class LoginPasswordActivity extends BaseActivity {

	private ImageButton backbtn;// 返回键
	private Button surebtn;// 确定键
	private EditText oldpassword;// 原始密码输入
	private EditText password;// 修改密码输入
	private EditText againpassword;// 确认密码输入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginpassword);
		backbtn = (ImageButton) findViewById(R.id.loginpassword_back);
		surebtn = (Button) findViewById(R.id.loginpassword_sure);
		oldpassword = (EditText) findViewById(R.id.loginpassword_oldpassword);
		password = (EditText) findViewById(R.id.loginpassword_password);
		againpassword = (EditText) findViewById(R.id.loginpassword_againpassword);
		backbtn.setOnClickListener(new MyClick());
		surebtn.setOnClickListener(new MyClick());
	}

	/** 点击事件 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The back and confirm checks are separate ifs, but a view has one id, so at most one
			// branch runs per click.
			if (v.getId() == R.id.loginpassword_back) {
				AppManagerUtil.instance().finishActivity(LoginPasswordActivity.this);
			}
			if (v.getId() == R.id.loginpassword_sure) {
				// Fields are checked in the order new, confirm, old, so only the first empty one
				// is reported and no request is sent until all three hold text.
				if (password.getText().toString().equals("")) {
					MethodUtil.showToast("新密码不能为空", context);
				} else if (againpassword.getText().toString().equals("")) {
					MethodUtil.showToast("确认密码不能为空", context);
				} else if (oldpassword.getText().toString().equals("")) {
					MethodUtil.showToast("原始密码不能为空", context);
				} else {
					getrequest();
				}
			}
		}
	}

	/** 网络请求 */
	private void getrequest() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			ResetPasswordParam passwordParam = new ResetPasswordParam();
			// The mobile number is read back from what getParam holds under "mobile" rather than
			// typed on this screen.
			passwordParam.setMobile((String) getParam("mobile", "mobile"));
			passwordParam.setMobile_code("");
			passwordParam.setPassword(MethodUtil.getMD5String(password.getText()
					.toString()));
			passwordParam.setRepassword(MethodUtil.getMD5String(againpassword.getText()
					.toString()));
			passwordParam.setOld_password(MethodUtil.getMD5String(oldpassword.getText()
					.toString()));
			String rawJson = new Gson().toJson(passwordParam);
			List<String> strings = new ArrayList<String>();
			// 按 117 字符分段加密
			int i = 0, j = 117;
			// Each pass takes rawJson[i, j), with j clamped to the length on the last chunk; e.g.
			// 250 characters give [0,117), [117,234) and [234,250), after which i is 351 and the
			// loop ends. Each chunk goes through RASUtil.Reversal and then RASUtil.myEncrypted.
			while (rawJson.length() > i) {
				if (rawJson.length() <= j) {
					j = rawJson.length();
				}
				String temp = rawJson.substring(i, j);
				strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
				i += 117;
				j += 117;
			}
			// The encrypted chunks keep their original order inside the JSON array string.
			String json = new Gson().toJson(strings);
			params.put("param", json);
			System.out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The POST is issued after the try block whatever happened inside it; if an exception was
		// thrown before the put, params has no "param" entry.
		VolleyRequestUtil.RequestPost(context, "https://app.shopapi.example/Api/member/modify_password",
				"tag", params, new VolleyListenerInterface(
						VolleyListenerInterface.mListener,
						VolleyListenerInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						MyWalletResult walletResult = new Gson().fromJson(result,
								MyWalletResult.class);
						if (walletResult.getCode() == 200) {
							// Only on code 200 is the MD5 of the new password stored under
							// "password", so a rejected change does not touch the saved value.
							saveParam("password", MethodUtil.getMD5String(password.getText().toString()));
							final CommonDialog.Builder builder = new CommonDialog.Builder(
									LoginPasswordActivity.this);
							builder.setView(R.layout.dialog_passwordhint)
									.fromBottomToMiddle().fullWidth().create().show();
							builder.getView(R.id.dialog_findpassword_sure)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Dismisses the dialog before finishing the activity
											// it belongs to.
											builder.dismiss();
											AppManagerUtil.instance().finishActivity(
													LoginPasswordActivity.this);
										}
									});
						} else {
							MethodUtil.showToast(walletResult.getMsg(), context);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						MethodUtil.showToast(
								VolleyErrorHelper.getMessage(error, context), context);
					}
				});

	}
}
