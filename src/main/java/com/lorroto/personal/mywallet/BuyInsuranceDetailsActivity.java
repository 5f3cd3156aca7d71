/*
 * Shows one insurance product's details, fetched by the goods_id passed in the intent, and walks
 * the user through consent, signature and upload. `inView` starts the details request, and its
 * callback fills the banner, the price and the description WebView, storing the parsed response in
 * `insuranceDetailsResult`. Both the agreement link and the confirm button read that field and do
 * nothing until it and its data are set. `ischeck` is kept in step by the main checkbox and by the
 * checkbox in the agreement dialog. With consent given, a signature dialog saves the drawing and
 * uploads it, and a successful upload opens `InsuranceDataActivity` with the returned picture
 * path, the goods id and the price.
 */
package com.lorroto.personal.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.InsuranceDetailsResult;
import com.lorroto.start.PostPicResult;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.SingerView;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyInsuranceDetailsActivity extends BaseActivity {
    private ImageButton backbtn;
    private Button surebtn;
    private TextView tv_contract;
    private CheckBox checkBox;
    /**
     * Consent flag read by the confirm button; it chooses between opening the signature dialog and
     * showing a toast.
     */
    private boolean ischeck = false;
    private TextView tv_price;
    private AdBannerRollPagerView mBannerView;
    private WebView webView;
    /**
     * Defaults to 0 when the extra is absent; it is sent in the details request and later
     * forwarded as a string.
     */
    private int goods_id;
    /**
     * Stays null until the details response is parsed.
     */
    private InsuranceDetailsResult insuranceDetailsResult;
    /**
     * Replaced each time the agreement dialog opens.
     */
    private CheckBox dialogcheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyinsurancedetails);
        backbtn = (ImageButton) findViewById(R.id.insurancedetails_back);
        surebtn = (Button) findViewById(R.id.insurancedetails_sure);
        tv_contract = (TextView) findViewById(R.id.insurancedetails_contract);
        tv_price = (TextView) findViewById(R.id.insurancedetails_price);
        checkBox = (CheckBox) findViewById(R.id.insurancedetails_check);
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.insurancedetails_image);
        webView = (WebView) findViewById(R.id.insurancedetails_webview);
        // Must follow the findViewById calls, because `inView` sets text and listeners on those
        // views.
        inView();
    }

    private void inView() {
        // Read before `getrequest`, since the request body carries this id.
        goods_id = getIntent().getIntExtra("goods_id", 0);
        getrequest();
        String str = "委托投保协议";
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan clickableSpan = new ShuoMClickableSpan(str, this);
        // The span covers the whole link text, from 0 to its length, so a tap on any character
        // opens the agreement.
        spannableString.setSpan(clickableSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_contract.setText("本人已经充分了解本保险产品，并承若投保信息的真实性，理解并同意《");
        tv_contract.append(spannableString);
        tv_contract.append("》的全部内容");
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tv_contract.setMovementMethod(LinkMovementMethod.getInstance());
        tv_contract.setHighlightColor(getResources().getColor(R.color.no_color));
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ischeck = true;
                } else {
                    ischeck = false;
                }
            }
        });
    }

    /**
     * The adapter is set only for a non-null, non-empty list; otherwise the banner is left as it
     * is and is not rolled. The anonymous adapter reads the captured list for both its count and
     * its image URLs.
     */
    private void showBannerView(final List<InsuranceDetailsResult.DataBean.PicturesBean> banners) {
        if (banners != null && banners.size() > 0) {
            mBannerView.setAdapter(new AdBannerAdapter() {

                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public String getImageUrl(int position) {
                    return banners.get(position).getPic_path();
                }
            });
            mBannerView.startRoll();
        }
    }


    /**
     * Draws the link text in blue. A tap opens the agreement only after the details have loaded
     * and does nothing before that.
     */
    private class ShuoMClickableSpan extends ClickableSpan {
        String string;
        Context context;

        public ShuoMClickableSpan(String string, Context context) {
            this.string = string;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
        }

        @Override
        public void onClick(View widget) {
            if (insuranceDetailsResult != null && insuranceDetailsResult.getData() != null) { // the details have come
                showAgreementDialog();
            }
        }
    }

    /**
     * Requires `insuranceDetailsResult` and its data to be non-null; the span's `onClick` checks
     * both before calling.
     */
    protected void showAgreementDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dianzihetong, null);
        WebView webView = (WebView) view.findViewById(R.id.joinshop_three_content);
        TextView title = (TextView) view.findViewById(R.id.joinshop_three_title);
        dialogcheck = (CheckBox) view.findViewById(R.id.joinshop_three_agreed);
        Button button = (Button) view.findViewById(R.id.joinshop_three_sure_agreed);
        title.setText("保险协议");
        // Relative image paths in the agreement HTML are rewritten to absolute server URLs,
        // because the WebView is loaded with a null base URL and could not resolve them. For
        // example, "/uploads/image/a.jpg" gains the server prefix.
        String html = insuranceDetailsResult.getData().getAgreement().replace("/uploads/image/", "http://api.shop.example/uploads/image/");
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        final Dialog mDialog = new Dialog(this, R.style.dialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog is sized to 80% of the screen in each dimension; a screen 1920 pixels tall
        // gives a height of 1536.
        p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.8);
        p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        dialogWindow.setAttributes(p);
        mDialog.show();
        // Ticking or unticking here sets the main checkbox and `ischeck` to the same value. This
        // lets consent given in the dialog count for the confirm button.
        dialogcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkBox.setChecked(true);
                    ischeck = true;
                } else {
                    checkBox.setChecked(false);
                    ischeck = false;
                }
            }
        });
        // The button only closes the dialog; consent has already been recorded by the checkbox
        // listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * A separate instance is attached to each button, and the view id decides which action runs.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.insurancedetails_back) {
                AppManagerUtil.instance().finishActivity(BuyInsuranceDetailsActivity.this);
            }
            // The confirm tap is ignored until the details have loaded, because the price passed
            // on later comes from them.
            if (view.getId() == R.id.insurancedetails_sure && insuranceDetailsResult != null && insuranceDetailsResult.getData() != null) { // the order takes its price
                if (ischeck) {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_qianzi, null);
                    final SingerView pathView = (SingerView) dialogView.findViewById(R.id.qianzi_view);
                    final Button button = (Button) dialogView.findViewById(R.id.qianzi_sure);
                    final Dialog mDialog = new Dialog(BuyInsuranceDetailsActivity.this, R.style.dialog);
                    mDialog.setContentView(dialogView);
                    Window dialogWindow = mDialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    // The signature dialog takes 90% of the screen in each dimension.
                    p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.9);
                    p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);
                    dialogWindow.setAttributes(p);
                    mDialog.show();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The file name is the current time in milliseconds, saved as JPEG at
                            // quality 80. A false result is treated as "not signed yet" and keeps
                            // the dialog open; on success the dialog closes and the saved file at
                            // `getPath` is uploaded.
                            if (pathView.saveToGallery(String.valueOf(System.currentTimeMillis()), Bitmap.CompressFormat.JPEG, 80)) {
                                mDialog.dismiss();
                                getRequestPostpic(new File(pathView.getPath()));
                            } else {
                                MethodUtil.showToast("您还没有签字哦~~", context);
                            }
                        }
                    });
                } else {
                    MethodUtil.showToast("请同意委托协议哦", context);
                }
            }
        }
    }


    //网络请求

    private void getrequest() {
        Map<String, String> map = new HashMap<>();
        // The id is sent as its decimal string, so a missing extra is sent as "0".
        map.put("goods_id", "" + goods_id);
        VolleyRequestUtil.RequestPost(context, "https://api.shop.example/Api/goods/insurance_goods_info", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                insuranceDetailsResult = new Gson().fromJson(result, InsuranceDetailsResult.class);
                // In this result type the code is a String, so it is compared with `equals`. The
                // views are filled only for code "200".
                if (insuranceDetailsResult.getCode().equals("200")) {
                    showBannerView(insuranceDetailsResult.getData().getPictures());
                    // The price is shown with the yuan unit appended.
                    tv_price.setText(insuranceDetailsResult.getData().getPrice() + "元");
                    // Same path rewrite as for the agreement, applied to the product description.
                    String html = insuranceDetailsResult.getData().getContent().replace("/uploads/image/", "http://api.shop.example/uploads/image/");
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });

    }


    /**
     * Compresses the signature image and posts it as the multipart field "picture". If compression
     * throws, the request is still sent without that field.
     */
    private void getRequestPostpic(File file) {

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("picture", MethodUtil.compressImages(context, file));
        } catch (Exception exception) {
        }
        client.post("https://api.shop.example/Api/tools/upload_pic", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                PostPicResult postPicResult = new Gson().fromJson(content, PostPicResult.class);
                // In this result type the code is an int. On 200 the next screen gets the uploaded
                // picture path as "sign", the id as a string and the price from the loaded
                // details; any other code shows the server's message.
                if (postPicResult.getCode() == 200) {
                    Intent intent = new Intent(BuyInsuranceDetailsActivity.this, InsuranceDataActivity.class);
                    intent.putExtra("sign", postPicResult.getData().getPic());
                    intent.putExtra("goods_id", "" + goods_id);
                    intent.putExtra("price",insuranceDetailsResult.getData().getPrice());
                    startActivity(intent);
                } else {
                    MethodUtil.showToast(postPicResult.getMsg(), context);
                }
                // The superclass handler runs after the result has been handled.
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                MethodUtil.showToast("访问失败", context);
                super.onFailure(throwable, content);
            }
        });
    }

}
