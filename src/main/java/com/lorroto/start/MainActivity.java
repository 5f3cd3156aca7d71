/*
 * Routes app start-up in one of two ways. On the first run, while the stored flag isload is 0, it
 * copies the area list from the area.json asset into the chengshiinfo SQLite table on a background
 * task, then opens IntroduceActivity. On later runs it waits one second, then either sends the
 * user to LoginActivity or logs in again with the stored mobile and password. The login reply
 * fills the saved preferences and registers a chat connection listener. That listener's first
 * onConnected call, not the HTTP reply, dismisses the dialog and opens HomeActivity.
 */
package com.lorroto.start;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.home.HomeActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Set by the login reply and read again by the reconnect path in MyConnectionListener. It is
	 * filled before that listener exists, because the listener is added only on a 200 reply.
	 */
	private LoginResult loginResult;
	String weaidsheng, citynm, weaidshi, weaidxian, weaidshang, weaidshang2;
	/**
	 * Makes onConnected act only once, so later reconnects do not reopen HomeActivity or reload
	 * groups and conversations.
	 */
	private boolean isFirst = true;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 0 means the area table has not been filled yet; onPostExecute of YiBu stores 1.
		int isload = (int) getParam("isload", 0);
		if (isload == 0) {
			InputStream inputStream;
			try {
				inputStream = context.getAssets().open("area.json");
				DialogUitl.showProgressDialog(MainActivity.this, "正在加载...");
				// The stream is read and the rows inserted off the UI thread. The progress dialog
				// stays up until onPostExecute dismisses it.
				new YiBu().execute(inputStream);
			} catch (Exception e) {
			}

		} else {
			// The TimerTask runs on a timer thread, so its work is posted back with runOnUiThread
			// before any activity is started or dialog shown.
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty stored mobile means there are no saved credentials to log
							// in with.
							if (getParam("mobile", "").equals("")) {
								startActivity(LoginActivity.class);
								AppManagerUtil.instance().finishActivity(MainActivity.this);
							} else {
								DialogUitl.showProgressDialog(MainActivity.this, "正在登录...");
								getrequestlogin();
							}
						}
					});
				}
			};
			timer.schedule(timerTask, 1000);
		}
	}

	/**
	 * Builds the login body from the stored mobile and password and posts it. On a 200 reply it
	 * copies the member and account fields into saved preferences.
	 */
	private void getrequestlogin() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			LoginParam param = new LoginParam();
			param.setMobile((String) getParam("mobile", ""));
			param.setPassword((String) getParam("password", ""));//保存的是密码的MD5
			String rawJson = new Gson().toJson(param);
			ArrayList<String> array = new ArrayList<>();
			// The JSON is cut into pieces of at most 117 characters, each passed through
			// RASUtil.Reversal and RASUtil.myEncrypted. For example, a 250-character string gives
			// the ranges 0–117, 117–234 and 234–250, and the check below shortens the last one.
			int m = 0;//本次分割的起始位置
			int n = 117;//本次分割的结束位置
			while (rawJson.length() > m) {
				if (rawJson.length() <= n) {
					n = rawJson.length();
				}
				String temp = rawJson.substring(m, n);//分割
				array.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
				m = n;
				n = n + 117;
			}
			// The encrypted pieces go out in their original order as one JSON array string, in the
			// single form field param.
			String json=new Gson().toJson(array);
			params.put("param",json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyRequestUtil.RequestPost(context, "https://api.example/Api/member/login", "tag", params, new VolleyListenerInterface(
				VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

			@Override
			public void onMySuccess(String result) {
				loginResult = new Gson().fromJson(result, LoginResult.class);
				// On success the progress dialog is left open; onConnected dismisses it once the
				// chat client reports a connection.
				if (loginResult.getCode() == 200) {
					saveParam("username", loginResult.getData().getUser_name());
					saveParam("mobile", loginResult.getData().getMobile());
					saveParam("id", loginResult.getData().getMember_id());
					saveParam("parent_id", loginResult.getData().getParent_id());
					saveParam("rank_name", loginResult.getData().getRank_name());
					saveParam("province", loginResult.getData().getProvince());
					saveParam("face", loginResult.getData().getFace_path());
					saveParam("city", loginResult.getData().getCity());
					saveParam("area", loginResult.getData().getArea());
					saveParam("shop_id", loginResult.getData().getShop_id());
					saveParam("amount", loginResult.getData().getAccount().getAmount());
					saveParam("point", loginResult.getData().getAccount().getPoint());
					saveParam("return_point", loginResult.getData().getAccount().getReturn_point());
					saveParam("reserve_point", loginResult.getData().getAccount().getReserve_point());
					saveParam("exp_coins", loginResult.getData().getAccount().getExp_coins());
					saveParam("love_fund", loginResult.getData().getAccount().getLove_fund());
					saveParam("insurance", loginResult.getData().getAccount().getInsurance());
					saveParam("stock", loginResult.getData().getAccount().getStock());
					saveParam("is_freeze", loginResult.getData().getAccount().getIs_freeze());
					EMClient.getInstance().addConnectionListener(new MyConnectionListener());
				} else {
					// A non-200 code shows the server message and returns to the login screen.
					MethodUtil.showToast(loginResult.getMsg(), MainActivity.context);
					AppManagerUtil.instance().finishActivity(MainActivity.this);
					startActivity(LoginActivity.class);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				// A network error only dismisses the dialog and shows the message. This activity
				// stays open and no retry is made.
				DialogUitl.dismissProgressDialog();
				MethodUtil.showToast(VolleyErrorHelper.getMessage(error, MainActivity.context), MainActivity.context);
			}
		});

	}


	/**
	 * Listens to the chat client's connection state. It is registered only after a successful
	 * login reply.
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			if (isFirst) {
				DialogUitl.dismissProgressDialog();
				AppManagerUtil.instance().finishActivity(MainActivity.this);
				startActivity(HomeActivity.class);
				isFirst = false;
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
			}
		}

		@Override
		public void onDisconnected(final int error) {
			// Toasts and activity changes are posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error == EMError.USER_REMOVED) {
						MethodUtil.showToast("账号已被移除", context);
						// 显示帐号已经被移除
					} else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
						MethodUtil.showToast("当前账号已在另外的手机上登陆", context);
						// Another device has taken the account, so the chat client logs out and
						// the whole app exits.
						EMClient.getInstance().logout(true);
						AppManagerUtil.instance().AppExit(context);
					} else {
						if (NetUtils.hasNetwork(MainActivity.this)) {
							// Any other disconnect, while a network is available, logs back in
							// using the MD5 of the member id as both user name and password. If
							// that login fails, the app returns to the login screen.
							EMClient.getInstance().login(MethodUtil.getMD5String(loginResult.getData().getMember_id() + ""),
									MethodUtil.getMD5String(loginResult.getData().getMember_id() + ""), new EMCallBack() {
										@Override
										public void onSuccess() {
											Log.d("main", "登录聊天服务器成功！");
										}

										@Override
										public void onProgress(int progress, String status) {
										}

										@Override
										public void onError(int code, String message) {
											MethodUtil.showToast("连接不到服务器，请重新登录", context);
											AppManagerUtil.instance().finishActivity(MainActivity.this);
											startActivity(LoginActivity.class);
										}


									});
						} else {
							MethodUtil.showToast("当前网络不可用，请检查网络设置", context);
						}
					}

				}
			});
		}
	}

	/**
	 * Reads the area JSON in the background and writes one chengshiinfo row per province, city and
	 * district entry.
	 */
	private class YiBu extends AsyncTask<InputStream, Void, Void> {
		@Override
		protected Void doInBackground(InputStream... inputStreams) {
			try {
				SQLiteDatabase db = new Infos(MainActivity.context).getWritableDatabase();
				String json = MethodUtil.getWenjian(inputStreams[0]);
				JSONObject jsonObject = new JSONObject(json);
				// area0 maps a key to a name. area1 and area2 map a parent key to arrays whose
				// items hold the name at index 0 and the child key at index 1.
				JSONObject provinces = jsonObject.getJSONObject("area0");
				JSONObject cities = jsonObject.getJSONObject("area1");
				JSONObject districts = jsonObject.getJSONObject("area2");
				Iterator<?> provinceKeys = provinces.keys();
				while (provinceKeys.hasNext()) {
					ContentValues values = new ContentValues();
					weaidsheng = provinceKeys.next().toString();
					citynm = provinces.getString(weaidsheng);
					values.put("weaidsheng", weaidsheng);
					// Province rows carry 0 in weaidshi and weaidxian.
					values.put("weaidshi", 0);
					values.put("weaidxian", 0);
					values.put("citynm", citynm);
					db.insert("chengshiinfo", "name", values);
				}
				Iterator<?> cityKeys = cities.keys();
				while (cityKeys.hasNext()) {
					// One ContentValues is reused for every item under a key. Each put overwrites
					// the same four columns, so no value carries over between rows.
					ContentValues values = new ContentValues();
					weaidshang = cityKeys.next().toString();
					JSONArray jsonArray = cities.getJSONArray(weaidshang);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray item = jsonArray.getJSONArray(i);
						weaidshi = item.optString(1);
						citynm = item.optString(0);
						values.put("weaidshi", weaidshi);
						values.put("weaidsheng", weaidshang);
						values.put("weaidxian", 0);
						values.put("citynm", citynm);
						db.insert("chengshiinfo", "name", values);
					}
				}
				Iterator<?> districtKeys = districts.keys();
				while (districtKeys.hasNext()) {
					ContentValues values = new ContentValues();
					weaidshang2 = districtKeys.next().toString();
					JSONArray jsonArray = districts.getJSONArray(weaidshang2);
					// District arrays are read from index 1, so their first element is never
					// inserted. District rows store the parent key in weaidshi and 0 in
					// weaidsheng.
					for (int i = 1; i < jsonArray.length(); i++) {
						JSONArray item = jsonArray.getJSONArray(i);
						weaidxian = item.optString(1);
						citynm = item.optString(0);
						values.put("weaidxian", weaidxian);
						values.put("weaidshi", weaidshang2);
						values.put("weaidsheng", 0);
						values.put("citynm", citynm);
						db.insert("chengshiinfo", "name", values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, whether or not that method
			// caught an exception, so isload is set to 1 in both cases.
			saveParam("isload", 1);
			DialogUitl.dismissProgressDialog();
			AppManagerUtil.instance().finishActivity(MainActivity.this);
			startActivity(IntroduceActivity.class);
		}
	}
}
