/*
 * Sets a new transaction password for an account identified by the mobile number and SMS code
 * passed in through the launching Intent. onCreate reads those extras, then findView binds and
 * restricts the two password fields and implement attaches the click listeners. On confirm, once
 * both fields are filled, getrequestreset MD5-hashes both passwords into a ResetDealPasswordParam,
 * serializes and encrypts it in 117-character chunks, and posts the result as "param". A 200 reply
 * shows a dialog whose button closes the screen; other replies and network errors become toasts.
 */
package com.lorroto.personal.set;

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
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置交易密码
 */
public class ResetDealPasswordActivity extends BaseActivity {

	private ImageButton backbut;// 返回键
	private EditText passwordedit;// 密码输入
	private EditText againpasswordedit;// 再次确认密码输入
	/**
	 * Taken from the "mobile" Intent extra; null if the caller did not supply it.
	 */
	private String mobile;// 手机号
	/**
	 * Taken from the "mobile_code" Intent extra; null if the caller did not supply it.
	 */
	private String mobile_code;// 短信验证码
	private Button surebut;// 确定键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rasetdealpassword);
		mobile = getIntent().getStringExtra("mobile");
		mobile_code = getIntent().getStringExtra("mobile_code");
		// findView must run before implement, because implement calls setOnClickListener on the
		// buttons that findView assigns.
		findView();
		implement();
	}

	/** 获取界面中的组件 */
	private void findView() {
		passwordedit = (EditText) findViewById(R.id.resetdealpassword_password);
		againpasswordedit = (EditText) findViewById(R.id.resetdealpassword_againpassword);
		backbut = (ImageButton) findViewById(R.id.resetdealpassword_back);
		surebut = (Button) findViewById(R.id.resetdealpassword_sure);
		// Masks both entries as passwords and caps each at 16 characters; the length filter keeps
		// only what fits, so a 20-character paste leaves 16.
		passwordedit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		againpasswordedit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		againpasswordedit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
	}

	/** 实现接口 */
	private void implement() {
		backbut.setOnClickListener(new MyClick());
		surebut.setOnClickListener(new MyClick());
	}

	/** 点击事件 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.resetdealpassword_back) {
				AppManagerUtil.instance().finishActivity(ResetDealPasswordActivity.this);
			}
			if (v.getId() == R.id.resetdealpassword_sure) {
				// Only emptiness is checked, new password first; the request is sent once both
				// fields hold text.
				if (passwordedit.getText().toString().equals("")) {
					MethodUtil.showToast("新密码不能为空", context);
				} else if (againpasswordedit.getText().toString().equals("")) {
					MethodUtil.showToast("确认密码不能为空", context);
				} else {
					getrequestreset();
				}
			}
		}
	}

	/** 网络请求 */
	private void getrequestreset() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			ResetDealPasswordParam passwordParam = new ResetDealPasswordParam();
			// Unlike the login-password screen, no old password is sent; the Intent's mobile
			// number and SMS code go with the two hashes.
			passwordParam.setMobile(mobile);
			passwordParam.setMobile_code(mobile_code);
			passwordParam.setPassword(MethodUtil.getMD5String(passwordedit.getText()
					.toString()));
			passwordParam.setRepassword(MethodUtil.getMD5String(againpasswordedit
					.getText().toString()));

			String rawJson = new Gson().toJson(passwordParam);
			List<String> strings = new ArrayList<String>();
			// 按 117 字符分段加密
			int i = 0, j = 117;
			// Same chunking as the login-password screen: a 117-character JSON yields the single
			// chunk [0,117), while 118 characters yield [0,117) and then [117,118) after j is
			// clamped.
			while (rawJson.length() > i) {
				if (rawJson.length() <= j) {
					j = rawJson.length();
				}
				String temp = rawJson.substring(i, j);
				strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
				i += 117;
				j += 117;
			}
			String json = new Gson().toJson(strings);
			params.put("param", json);
			System.out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyRequestUtil.RequestPost(context, "https://app.shopapi.example/Api/member/modify_paypassword", "tag",
				params, new VolleyListenerInterface(VolleyListenerInterface.mListener,
						VolleyListenerInterface.mErrorListener) {
					@Override
					public void onMySuccess(String result) {
						CodeResult codeResult = new Gson().fromJson(result,
								CodeResult.class);
						// A 200 code only opens the confirmation dialog; unlike the login-password
						// change, nothing is saved locally.
						if (codeResult.getCode() == 200) {
							final CommonDialog.Builder builder = new CommonDialog.Builder(
									ResetDealPasswordActivity.this);
							builder.setView(R.layout.dialog_passwordhint)
									.fromBottomToMiddle().fullWidth().create().show();
							builder.getView(R.id.dialog_findpassword_sure)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
											AppManagerUtil.instance().finishActivity(
													ResetDealPasswordActivity.this);
										}
									});
						} else {
							MethodUtil.showToast(codeResult.getMsg(), context);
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
