/*
 * Menu screen that routes to the two password screens: the login row opens LoginPasswordActivity,
 * the transaction row opens DealPasswordActivity, and the back button finishes this activity.
 */
package com.lorroto.personal.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.R;

/**
 * 修改密码
 */
public class SetPasswordActivity extends BaseActivity {

	private ImageButton backbtn;// 返回按钮
	private RelativeLayout login, deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		backbtn = (ImageButton) findViewById(R.id.setpassword_back);
		login = (RelativeLayout) findViewById(R.id.setpassword_login);
		deal = (RelativeLayout) findViewById(R.id.setpassword_deal);
		// Each view gets its own MyClick instance; all of them dispatch on the clicked view's id,
		// so sharing one would behave the same.
		backbtn.setOnClickListener(new MyClick());
		login.setOnClickListener(new MyClick());
		deal.setOnClickListener(new MyClick());
	}

	/** 点击事件 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.setpassword_back) {
				AppManagerUtil.instance().finishActivity(SetPasswordActivity.this);
			}
			if (v.getId() == R.id.setpassword_login) {
				startActivity(LoginPasswordActivity.class);
			}
			if (v.getId() == R.id.setpassword_deal) {
				startActivity(DealPasswordActivity.class);
			}
		}
	}
}
