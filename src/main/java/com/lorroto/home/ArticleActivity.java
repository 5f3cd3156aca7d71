/*
 * Shows one article, fetched by id from the mall API, in a WebView under a visible title bar.
 * onCreate sets up the views and WebView settings, then getrequest sends a GET request. Its
 * success callback loads the returned HTML and sets the title, and failures show as toasts. The
 * back key steps back through WebView history before falling through to normal handling.
 */
package com.lorroto.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {
	
	private ImageButton backbtn;
	private TextView textView;
	private WebView webView;
	private RelativeLayout layout;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_game);
	        webView=(WebView) findViewById(R.id.game_webview);
	        layout=(RelativeLayout) findViewById(R.id.game_title);
	        backbtn=(ImageButton) findViewById(R.id.game_back);
	        textView=(TextView) findViewById(R.id.game_titletext);
	        layout.setVisibility(View.VISIBLE);
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setLoadWithOverviewMode(true); // 此时会展开大图，若不加，会显示大图左上角部分
	        webSettings.setJavaScriptEnabled(false);// 文章是纯HTML，不执行Javascript脚本
	        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
	        webSettings.setSupportZoom(true);// 使支持缩放。若为false，则该WebView不可缩放
	        webSettings.setLoadsImagesAutomatically(true);// 加载图片
	        webSettings.setDefaultTextEncodingName("utf-8");//设置编码
	        // The article id comes from the launching intent; when the extra is missing, id 0 is
	        // sent in the path.
	        getrequest("https://app.mall.example/Api/index/article/article_id/"+getIntent().getIntExtra("article_id", 0));
	      
	        backbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppManagerUtil.instance().finishActivity(ArticleActivity.this);
				}
			});
	        

	        
	    }
	 
	 private void getrequest(String string){
		 // The callbacks run after onCreate returns; the views they touch are assigned in onCreate
		 // before this call, so they are set by then.
		 VolleyRequestUtil.RequestGet(context, string, "tag", new VolleyListenerInterface(
					VolleyListenerInterface.mListener,
					VolleyListenerInterface.mErrorListener) {

				@Override
				public void onMySuccess(String result) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString coerces the value, so a code sent as the number 200 or the
						// string "200" both match; any other code shows the server's msg.
						if (jsonObject.getString("code").equals("200")) {
							String content=jsonObject.getJSONObject("data").getString("content");
							String url="http://app.mall.example";
							String html=content.replace("/uploads/image/", url+"/uploads/image/");
							webView.loadDataWithBaseURL(null, html, "text/html",  "UTF-8", null);
							textView.setText(jsonObject.getJSONObject("data").getString("title"));
						} else {
							MethodUtil.showToast(jsonObject.getString("msg"),
									context);
						}
					} catch (JSONException e1) {
						// A malformed body or missing key only logs the stack trace, leaving the
						// page blank and the title unchanged.
						e1.printStackTrace();
					}

				}

				@Override
				public void onMyError(VolleyError error) {

						MethodUtil.showToast(
								VolleyErrorHelper.getMessage(error, context),
								context);
					
				}

			});
	 }

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back goes to the previous page inside the WebView when there is one; otherwise
	        // default key handling runs.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        	webView.goBack();
	            return true;
	        }

	        return super.onKeyDown(keyCode, event);
	    }

}
