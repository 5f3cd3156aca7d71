/*
 * Shows the signed-in member's profile page: cached profile values fill the header, the avatar is
 * loaded with Volley, and the account balances are fetched from the server each time the page
 * becomes visible. All menu views share one MyClick listener, which sends each tap to a screen, a
 * dialog or logout by view id. initViewsAndEvents must run before initData, because initData uses
 * the bound fields. The tabHidden flag is written by onHiddenChanged and read by onResume, so a
 * hidden tab does no refresh. The QR-code dialog fields are set in MyClick and read later by
 * make's background work.
 */
package com.lorroto.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseFragment;
import com.lorroto.EncodingHandler;
import com.lorroto.LIMSApplication;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.personal.IntegralRulesActivity;
import com.lorroto.personal.KeFuActivity;
import com.lorroto.personal.collect.MyCollectActivity;
import com.lorroto.personal.data.PersonalDataActivity;
import com.lorroto.personal.deal.DealActivity;
import com.lorroto.personal.experience.ExperienceCoinActivity;
import com.lorroto.personal.members_only.MembersOnlyActivity;
import com.lorroto.personal.myshop.MyShopActivity;
import com.lorroto.personal.myteam.MyTeamActivity;
import com.lorroto.personal.mywallet.MyWalletActivity;
import com.lorroto.personal.mywallet.result.MyWalletResult;
import com.lorroto.personal.order.MyOrderActivity;
import com.lorroto.personal.set.SettingActivity;
import com.lorroto.start.LoginActivity;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.SquareImageView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment {
    /**
     * Set only by onHiddenChanged. While true, onResume skips initData and the balance request, so
     * a tab hidden behind a sibling fragment issues no network calls when its activity resumes.
     */
    protected boolean tabHidden = false;
    private RoundedImageView userimg;
    private ImageView erweimaimg;
    private Dialog dialog;
    private RelativeLayout datalayout, walletlayout, collectlayout;
    private Button exitloginben;
    private ImageButton settingbtn;
    private SquareImageView squareImageView;
    /**
     * Avatar bitmap from the last successful image request, or null until one succeeds. make
     * embeds it in the QR code and falls back to the launcher icon while it is null.
     */
    private Bitmap logo;
    /**
     * Written by make before its worker thread starts. Both the worker and the runnable it posts
     * read it, and each call points at the same file name, so a new code replaces the old one.
     */
    private String filePath;
    /**
     * nickname, rank_name, member_num and the four balance views only display data. The remaining
     * views act as menu entries wired to MyClick in initData.
     */
    private TextView nickname, rank_name, member_num, balance, daifan, chubei, yifan, order, julebu, jifenguize, tiyanbi,
            xianxia, tuandui, dianpu, kefu, tv_intro;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_personal_fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        userimg = (RoundedImageView) view.findViewById(R.id.personal_userimg);
        erweimaimg = (ImageView) view.findViewById(R.id.personal_erweima);
        exitloginben = (Button) view.findViewById(R.id.personal_exit);
        datalayout = (RelativeLayout) view.findViewById(R.id.personal_ziliao);
        walletlayout = (RelativeLayout) view.findViewById(R.id.personal_wallet);
        collectlayout = (RelativeLayout) view.findViewById(R.id.personal_shoucang);
        settingbtn = (ImageButton) view.findViewById(R.id.personal_setting);
        nickname = (TextView) view.findViewById(R.id.personal_username);
        rank_name = (TextView) view.findViewById(R.id.personal_vip);
        member_num = (TextView) view.findViewById(R.id.personal_vipnum);
        balance = (TextView) view.findViewById(R.id.personal_balance);
        daifan = (TextView) view.findViewById(R.id.personal_daifan);
        yifan = (TextView) view.findViewById(R.id.personal_yifan);
        chubei = (TextView) view.findViewById(R.id.personal_chubei);
        order = (TextView) view.findViewById(R.id.personal_order);
        julebu = (TextView) view.findViewById(R.id.personal_julebu);
        jifenguize = (TextView) view.findViewById(R.id.personal_jifenguize);
        tiyanbi = (TextView) view.findViewById(R.id.personal_tiyanbi);
        xianxia = (TextView) view.findViewById(R.id.personal_xianxia);
        tuandui = (TextView) view.findViewById(R.id.personal_tuandui);
        dianpu = (TextView) view.findViewById(R.id.personal_dianpu);
        kefu = (TextView) view.findViewById(R.id.personal_kefu);
        tv_intro = (TextView) view.findViewById(R.id.personal_intro);
    }

    @Override
    public void initData() {
        // A radius of 100 with CENTER_INSIDE rounds the avatar without cropping it; for a view up
        // to 200 px across, this gives a full circle.
        userimg.setCornerRadius(100.0F);
        userimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //个人资料
        datalayout.setOnClickListener(new MyClick());
        //钱包
        walletlayout.setOnClickListener(new MyClick());
        exitloginben.setOnClickListener(new MyClick());
        settingbtn.setOnClickListener(new MyClick());
        erweimaimg.setOnClickListener(new MyClick());
        //个人中心
        collectlayout.setOnClickListener(new MyClick());
        erweimaimg.setOnClickListener(new MyClick());
        order.setOnClickListener(new MyClick());
        julebu.setOnClickListener(new MyClick());
        jifenguize.setOnClickListener(new MyClick());
        tiyanbi.setOnClickListener(new MyClick());
        xianxia.setOnClickListener(new MyClick());
        tuandui.setOnClickListener(new MyClick());
        dianpu.setOnClickListener(new MyClick());
        kefu.setOnClickListener(new MyClick());
        tv_intro.setOnClickListener(new MyClick());
        // The URL comes from the stored "face" value, which is empty when nothing is saved. Max
        // width and height of 0 tell Volley not to downscale, and RGB_565 uses 2 bytes per pixel
        // instead of 4. On any failure, the launcher icon is shown and logo keeps its previous
        // value.
        ImageRequest imageRequest = new ImageRequest((String) getParam("face", ""), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                userimg.setImageBitmap(response);
                // Kept so a later QR code can carry the user's avatar.
                logo = response;
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                userimg.setImageResource(R.mipmap.ic_launcher);
            }
        });
        // Volley delivers both callbacks on the main thread, so they may touch the views directly.
        LIMSApplication.volleyQueue.add(imageRequest);
        nickname.setText((String) getParam("username", ""));
        rank_name.setText((String) getParam("rank_name", ""));
        // The id defaults to 0 when no member is stored, so a logged-out state shows the label
        // followed by 0.
        member_num.setText("会员编号：" + getParam("id", 0));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tabHidden = false;
            getrequestInfo();
        } else {
            tabHidden = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each visible resume re-registers the listeners, requests the avatar again and reloads
        // the balances, so profile edits made on other screens appear on return.
        if (!tabHidden) {
            initData();
            getrequestInfo();
        }
    }

    /**
     * Encoding and file writing run on a new thread, and the result is posted to squareImageView
     * so its UI thread can decode and bind it. It expects MyClick to have assigned squareImageView
     * and dialog first, which the QR branch does before calling here. Any exception is only
     * printed, which leaves the dialog open without an image.
     */
    public void make(final String url) {
        filePath = MethodUtil.getRootImageFile(getActivity()).getAbsolutePath() + "/erweima.jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean created;
                    if (logo != null) {
                        created = EncodingHandler.createQRCode(url, 400, logo, filePath);
                    } else {
                        // The launcher icon is decoded from resources on each call, only while no
                        // avatar has loaded.
                        created = EncodingHandler.createQRCode(url, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), filePath);
                    }
                    // squareImageView is touched only when the encoder reports success. post moves
                    // that work to the UI thread, because views may not be changed from this
                    // worker.
                    if (created) {
                        squareImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(filePath);
                                // The check skips binding if the file is absent when the posted
                                // runnable runs.
                                if (file.exists()) {
                                    final Bitmap bm = BitmapFactory.decodeFile(filePath);
                                    squareImageView.setImageBitmap(bm);
                                    // Tapping the code closes the dialog and opens sharing with
                                    // the same registration URL that was encoded.
                                    squareImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            MethodUtil.share(getActivity(), url, "乐购商城", "");
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows an introduction article in a WebView dialog. The fetch starts before the dialog is
     * shown and fills the WebView when the response arrives, so the content can appear after the
     * dialog. mDialog is local, so each tap builds a new dialog.
     */
    protected void showIntroDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_insure, null);
        WebView webView = (WebView) view.findViewById(R.id.insure_content);
        Button button = (Button) view.findViewById(R.id.insure_sure);
        TextView textView = (TextView) view.findViewById(R.id.insure_tietle);
        textView.setText("加盟介绍");
        getrequest(webView);
        final Dialog mDialog = new Dialog(getActivity(), R.style.dialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, on a 1920×1080 screen this gives a height of 1344 px and a width of 864 px.
        p.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.7); // 高度设置为屏幕的0.7
        p.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        mDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * GETs one article from the server and renders its HTML content in the given WebView. Errors
     * in parsing JSON are only printed, and the WebView stays empty.
     */
    private void getrequest(final WebView webView) {
        VolleyRequestUtil.RequestGet(getActivity(), "http://app.shop.example/Api/index/article/article_id/2", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString converts a numeric code to text, so both 200 and "200" match here.
                    if (jsonObject.getString("code").equals("200")) {
                        String content = jsonObject.getJSONObject("data").getString("content");
                        // Image paths in the HTML are relative. They are rewritten to absolute
                        // server URLs because a null base URL gives the page no host to resolve
                        // them against.
                        String html = content.replace("/uploads/image/", "http://app.shop.example/uploads/image/");
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } else {
                        MethodUtil.showToast(jsonObject.getString("msg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    /**
     * POSTs the stored member id and shows four account figures from the Gson-parsed reply. If the
     * code is not 200, the server's msg is shown as a toast.
     */
    private void getrequestInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // getParam returns Object, so the cast unboxes the stored Integer before concatenation
        // turns it into text. With no stored member, the value is "0".
        params.put("member_id", ((int) getParam("id", 0)) + "");
        VolleyRequestUtil.RequestPost(getActivity(), "http://app.shop.example/Api/member/member_account", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyWalletResult myWalletResult = new Gson().fromJson(result, MyWalletResult.class);
                if (myWalletResult.getCode() == 200) {
                    balance.setText(myWalletResult.getData().getAmount());
                    yifan.setText(myWalletResult.getData().getPoint());
                    daifan.setText(myWalletResult.getData().getReturn_point());
                    chubei.setText(myWalletResult.getData().getReserve_point());
                } else {
                    MethodUtil.showToast(myWalletResult.getMsg(), getActivity());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    /**
     * Dispatch uses separate if checks rather than else-if. The ids are distinct, so at most one
     * branch runs for a tap.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new dialog is built on every tap, and the fields dialog and squareImageView are
            // reassigned, so make's callbacks act on the newest dialog.
            if (v.getId() == R.id.personal_erweima) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_erweima, null);
                squareImageView = (SquareImageView) view.findViewById(R.id.dialog_erweimaimg);
                dialog = new Dialog(getActivity(), R.style.dialog);
                dialog.setContentView(view);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.7); // 高度设置为屏幕的0.7
                p.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
                dialog.show();
                // The encoded URL ends with the member id stored in preferences.
                make("http://app.shop.example/react/#/register/reg_id/" + PreferencesUtil.getInstance(getActivity()).getParam("id", 0));
            }
            if (v.getId() == R.id.personal_ziliao) {
                startActivity(new Intent(getActivity(), PersonalDataActivity.class));
            }
            if (v.getId() == R.id.personal_wallet) {
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
            }
            if (v.getId() == R.id.personal_shoucang) {
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
            }
            if (v.getId() == R.id.personal_order) {
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
            }
            if (v.getId() == R.id.personal_julebu) {
                startActivity(new Intent(getActivity(), MembersOnlyActivity.class));
            }
            if (v.getId() == R.id.personal_jifenguize) {
                startActivity(new Intent(getActivity(), IntegralRulesActivity.class));
            }
            if (v.getId() == R.id.personal_dianpu) {
                // A shop_id of 0, which is also the default when nothing is stored, means the user
                // has no shop, so a toast replaces navigation.
                if ((int) PreferencesUtil.getInstance(getActivity()).getParam("shop_id", 0) == 0) {
                    MethodUtil.showToast("您还没有开通店铺哦~~", getActivity());
                } else {
                    startActivity(new Intent(getActivity(), MyShopActivity.class));
                }
            }
            if (v.getId() == R.id.personal_tiyanbi) {
                startActivity(new Intent(getActivity(), ExperienceCoinActivity.class));
            }
            if (v.getId() == R.id.personal_xianxia) {
                // Offline trading uses the same shop_id test, so only users with a shop reach
                // DealActivity.
                if ((int) PreferencesUtil.getInstance(getActivity()).getParam("shop_id", 0) == 0) {
                    MethodUtil.showToast("提示：线下交易只适用于商家，您不具备线下交易的功能", getActivity());
                } else {
                    startActivity(new Intent(getActivity(), DealActivity.class));
                }
            }
            if (v.getId() == R.id.personal_tuandui) {
                startActivity(new Intent(getActivity(), MyTeamActivity.class));
            }
            if (v.getId() == R.id.personal_kefu) {
                startActivity(new Intent(getActivity(), KeFuActivity.class));
            }
            if (v.getId() == R.id.personal_setting) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
            if (v.getId() == R.id.personal_intro) {
                showIntroDialog();
            }
            if (v.getId() == R.id.personal_exit) {
                // Logging out of the chat SDK comes first. Local profile data is cleared only in
                // onSuccess, so a failed logout leaves the user fully signed in.
                EMClient.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // Every profile key is reset to the same default its reader passes, with 0
                        // for numeric keys and "" for strings. A later (int) cast on getParam then
                        // gets an Integer, exactly as if no one had logged in.
                        saveParam("username", "");
                        saveParam("mobile", "");
                        saveParam("id", 0);
                        saveParam("parent_id", 0);
                        saveParam("rank_name", "");
                        saveParam("province", "");
                        saveParam("face", "");
                        saveParam("city", "");
                        saveParam("area", "");
                        saveParam("shop_id", 0);
                        saveParam("amount", "");
                        saveParam("point", "");
                        saveParam("return_point", "");
                        saveParam("reserve_point", "");
                        saveParam("exp_coins", "");
                        saveParam("love_fund", "");
                        saveParam("insurance", "");
                        saveParam("stock", "");
                        saveParam("is_freeze", 0);
                        saveParam("password", "");
                        // The hosting activity is finished before the login screen starts, so the
                        // back button cannot return to this profile.
                        AppManagerUtil.instance().finishActivity(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Nothing is cleared here, so the user can tap exit again.
                        MethodUtil.showToast("退出登录失败，请再试", getActivity());
                    }
                });
            }
        }
    }
}
