/*
 * Shows one server-hosted explanatory article inside a WebView under a title bar with a back
 * button. onCreate configures the WebView and chooses which article to request from the "type"
 * extra: 1, 2, or anything else. The success callback parses the JSON reply, makes relative image
 * paths absolute, loads the HTML and sets the title. The back key steps back through the WebView's
 * history before it leaves the screen.
 */
package com.lorroto.personal.members_only;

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

public class ExplainH5Activity extends BaseActivity {
    private WebView webView;
    private RelativeLayout layout;
    private ImageButton backbtn;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        webView = (WebView) findViewById(R.id.game_webview);
        layout = (RelativeLayout) findViewById(R.id.game_title);
        backbtn = (ImageButton) findViewById(R.id.game_back);
        textView = (TextView) findViewById(R.id.game_titletext);
        // Shows the title bar that holds the back button and the article title.
        layout.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Text without a declared charset is decoded as UTF-8.
        webSettings.setDefaultTextEncodingName("utf-8");
        //加载需要显示的网页
        if (getIntent().getIntExtra("type",0)==1){
                getrequest("http://app.portal.example/Api/index/article/article_id/4");
        }else if (getIntent().getIntExtra("type",0)==2){
                getrequest("http://app.portal.example/Api/index/article/article_id/5");

        }else {
                // getIntExtra returns 0 when "type" is absent, so a missing extra also lands here,
                // and so does type 3 sent from MembersOnlyActivity.
                getrequest("http://app.portal.example/Api/index/article/article_id/6");

        }
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is closed through AppManagerUtil rather than by calling finish()
                // directly.
                AppManagerUtil.instance().finishActivity(ExplainH5Activity.this);
            }
        });



    }

    /**
     * Issues a GET with tag "tag" and expects a reply shaped like
     * {"code":"200","data":{"content","title"},"msg"}; "code" is compared as a string, not a
     * number.
     */
    private void getrequest(String url) {
        VolleyRequestUtil.RequestGet(ExplainH5Activity.context, url, "tag", new VolleyListenerInterface(mListener, mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        String content = jsonObject.getJSONObject("data").getString("content");
                        // The HTML is loaded with a null base URL, so relative image paths would
                        // not resolve; "/uploads/image/a.png" becomes an absolute address on the
                        // article server.
                        String html = content.replace("/uploads/image/", "http://app.portal.example/uploads/image/");
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        textView.setText(jsonObject.getJSONObject("data").getString("title"));
                    } else {
                        MethodUtil.showToast(jsonObject.getString("msg"), context);
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged, so the page and title stay
                    // blank.
                    e.printStackTrace();
                }


            }
            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }

        });

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops WebView history; only when there is none does the activity handle the
        // key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { // 表示按返回键 时的操作
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

}
