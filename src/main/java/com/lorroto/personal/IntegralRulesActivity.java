/*
 * Shows a fixed server article (article_id 3) as HTML in a WebView under a title bar. It reuses
 * the game screen's layout, shows its title bar and configures the WebView before fetching. A
 * successful response supplies both the HTML body and the title text. The back key first steps
 * back through the WebView's own history before leaving the screen.
 */
package com.lorroto.personal;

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

public class IntegralRulesActivity extends BaseActivity {
    private WebView webView;
    private RelativeLayout layout;
    private ImageButton backbtn;
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids come from the game screen. The title bar is made visible so the
        // back button and the title text appear.
        setContentView(R.layout.activity_game);
        webView = (WebView) findViewById(R.id.game_webview);
        layout = (RelativeLayout) findViewById(R.id.game_title);
        backbtn = (ImageButton) findViewById(R.id.game_back);
        textView = (TextView) findViewById(R.id.game_titletext);
        layout.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is enabled so scripts inside the article HTML can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(IntegralRulesActivity.this);
            }
        });
        getrequest();
    }
    private void getrequest() {
        VolleyRequestUtil.RequestGet(context, "http://app.mallapi.example/Api/index/article/article_id/3", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // getString returns a numeric code in its string form, so a numeric 200 and a
                    // string "200" both match here.
                    if (jsonObject.getString("code").equals("200")) {
                        // relative image paths in the article body are made absolute
                        String json = jsonObject.getJSONObject("data").getString("content").replace("/uploads/image/", "http://app.mallapi.example/uploads/image/");
                        // With a null base URL, relative paths have nothing to resolve against,
                        // which is why image paths are rewritten to absolute ones first.
                        webView.loadDataWithBaseURL(null, json, "text/html", "UTF-8", null);
                        textView.setText(jsonObject.getJSONObject("data").getString("title"));
                    } else {
                        // A non-200 response shows the server's msg and leaves the page and title
                        // empty.
                        MethodUtil.showToast(jsonObject.getString("msg"), BaseActivity.context);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field is only logged, and no toast appears.
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, BaseActivity.context), BaseActivity.context);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page. Only when there is none
        // does the key reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
