/*
 * Settings hub: onCreate binds the back button, six option rows and the cache-size label, gives
 * each a MyClick listener and then calls inView to show the current cache size. MyClick finishes
 * the screen, opens one of the sub-screens, or clears the cache, depending on the clicked view's
 * id.
 */
package com.lorroto.personal.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;

/**
 * 设置主页面
 */
public class SettingActivity extends BaseActivity {

	private ImageButton backbtn;// 返回键
	private RelativeLayout setpassword, qingchu, fankui, guanyu, falv, gengxin;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		backbtn = (ImageButton) findViewById(R.id.setting_back);
		setpassword = (RelativeLayout) findViewById(R.id.setting_setpassword);
		qingchu = (RelativeLayout) findViewById(R.id.setting_qingchu);
		fankui = (RelativeLayout) findViewById(R.id.setting_fankui);
		guanyu = (RelativeLayout) findViewById(R.id.setting_guanyu);
		falv = (RelativeLayout) findViewById(R.id.setting_falv);
		gengxin = (RelativeLayout) findViewById(R.id.setting_gengxin);
		textView = (TextView) findViewById(R.id.cache_tv);
		backbtn.setOnClickListener(new MyClick());
		setpassword.setOnClickListener(new MyClick());
		qingchu.setOnClickListener(new MyClick());
		fankui.setOnClickListener(new MyClick());
		guanyu.setOnClickListener(new MyClick());
		falv.setOnClickListener(new MyClick());
		gengxin.setOnClickListener(new MyClick());
		// Runs after the views are bound because inView writes into textView.
		inView();
	}

	/** 初始化数据 */
	private void inView() {
		// 3 表示以 MB 为单位
		double totalSpace = MethodUtil.getFileOrFilesSize(
				MethodUtil.getRootFile(context).getAbsolutePath(),
				3);
		// The double is concatenated as is, e.g. 12.5 becomes "12.5MB"; no rounding is applied
		// here.
		textView.setText(totalSpace + "MB");
	}

	/** 点击事件 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.setting_back) {
				AppManagerUtil.instance().finishActivity(SettingActivity.this);
			}
			if (v.getId() == R.id.setting_setpassword) {
				startActivity(SetPasswordActivity.class);
			}
			if (v.getId() == R.id.setting_qingchu) {
				// Deletes what MethodUtil.getRootFile returns, the same location whose size inView
				// reports, then sets the label to "0.0MB" directly instead of measuring again.
				MethodUtil.deleteFile(MethodUtil.getRootFile(context));
				MethodUtil.showToast("清除缓存成功", context);
				textView.setText("0.0MB");
			}
			if (v.getId() == R.id.setting_fankui) {
				startActivity(FeedbackActivity.class);
			}
			if (v.getId() == R.id.setting_guanyu) {
				startActivity(AboutMeActivity.class);
			}
			if (v.getId() == R.id.setting_falv) {
				startActivity(LegalNoticeActivity.class);
			}
			if (v.getId() == R.id.setting_gengxin) {
				startActivity(VersionInformationActivity.class);
			}
		}
	}
}
