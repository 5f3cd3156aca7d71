/*
 * Shows one member's insurance record and its explanatory HTML. onCreate binds the text views and
 * calls inView, which sends a POST with member_id to the ensurance endpoint and wires the back
 * button. A reply with code 200 fills the views, keeps the HTML in content and only then makes the
 * explain text clickable. showExplainDialog renders that HTML in a WebView dialog sized to the
 * screen. Any other code, or a network error, shows a toast instead.
 */
package com.lorroto.personal.shopwallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class GiveInsureActivity extends BaseActivity {

    private ImageButton backbtn;
    /**
     * Bound once in onCreate and written only by a successful response; until then they keep the
     * layout's text.
     */
    private TextView tv_ordernums, tv_insurecompany, tv_name, tv_amount, tv_num, tv_qixian, tv_explain;

    /**
     * HTML body from the response; stays null until a code-200 reply arrives, and
     * showExplainDialog reads it.
     */
    private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giveinsure);
        backbtn = (ImageButton) findViewById(R.id.giveinsure_back);
        tv_ordernums = (TextView) findViewById(R.id.giveinsure_ordernums);
        tv_insurecompany = (TextView) findViewById(R.id.giveinsure_company);
        tv_name = (TextView) findViewById(R.id.giveinsure_name);
        tv_amount = (TextView) findViewById(R.id.giveinsure_amount);
        tv_num = (TextView) findViewById(R.id.giveinsure_num);
        tv_qixian = (TextView) findViewById(R.id.giveinsure_qixian);
        tv_explain = (TextView) findViewById(R.id.giveinsure_explain);
        // Runs after every findViewById, because inView uses backbtn and the response callback
        // writes into these views.
        inView();
    }

    private void inView() {
        // Sent asynchronously; the views are filled later in onMySuccess, not before this method
        // returns.
        getrequest();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(GiveInsureActivity.this);
            }
        });
    }

    protected void showExplainDialog() {
        // Declared final so the OK button's anonymous listener can capture it and dismiss the
        // dialog.
        final Dialog mDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_insure, null);
        WebView webView = (WebView) v.findViewById(R.id.insure_content);
        Button button = (Button) v.findViewById(R.id.insure_sure);
        // Relative image paths in the HTML content are made absolute
        String content_text = content.replace("/uploads/image/", "http://app.walletshop.example/uploads/image/");
        // The base URL is null, so relative links have nothing to resolve against; that is why the
        // image paths are rewritten first.
        webView.loadDataWithBaseURL(null, content_text, "text/html", "UTF-8", null);
        mDialog = new Dialog(this, R.style.dialog);
        mDialog.setContentView(v);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window is 70% of screen height by 80% of width, truncated by the int cast: on a
        // 1080x1920 screen that is 864 wide by 1344 high.
        p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.7);
        p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        // The changed params only take effect once they are set back on the window, which happens
        // here before show.
        dialogWindow.setAttributes(p);
        mDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private void getrequest() {
        Map<String, String> map = new HashMap<>();
        // The id parameter, read with 0 as its default, is sent as a decimal string.
        map.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.walletshop.example/Api/shop/ensurance", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                GiveInsureResult giveInsureResult = new Gson().fromJson(result, GiveInsureResult.class);
                // Code is compared as an int; only 200 fills the screen, and anything else shows
                // the server's msg.
                if (giveInsureResult.getCode() == 200) {
                    tv_ordernums.setText(giveInsureResult.getData().getOrder_no());
                    tv_insurecompany.setText(giveInsureResult.getData().getEnsurance_name());
                    tv_name.setText(giveInsureResult.getData().getReal_name());
                    tv_amount.setText(giveInsureResult.getData().getAmount());
                    tv_num.setText(giveInsureResult.getData().getTimes());
                    // Start and end dates are joined by the 至 character into one string for the
                    // period label.
                    tv_qixian.setText(giveInsureResult.getData().getStart_date() + "至" + giveInsureResult.getData().getEnd_date());
                    content = giveInsureResult.getData().getContent();
                    // The listener is attached only after content is set, so the dialog can never
                    // open with null content.
                    tv_explain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExplainDialog();
                        }
                    });
                } else {
                    MethodUtil.showToast(giveInsureResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network failures become a toast built by VolleyErrorHelper; the views keep their
                // layout text.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }
}
