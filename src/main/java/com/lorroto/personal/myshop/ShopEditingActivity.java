/*
 * Edits a shop's profile: on create it binds the views, wires listeners and upload proxies, then
 * shows a progress dialog and loads the shop's info, whose success fills the inputs and a colored
 * preview and then loads the theme list, which closes the dialog. The field index records which
 * image was tapped (1 for logo, 2 for banner), so the proxy result in onActivityResult and the
 * upload response both go to the matching image. The area comes from the AdressChoose dialog, and
 * the coordinates and detailed address come from the location screen started with request code 1.
 * Confirm checks the phone number, posts every field and closes the screen when the server answers
 * code 200.
 */
package com.lorroto.personal.myshop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.start.CodeResult;
import com.lorroto.start.PostPicResult;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.SquareImageView;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the image callbacks of both upload proxies through one upload(File), and takes area picks
 * through choose().
 */
public class ShopEditingActivity extends BaseActivity implements UploadUserImageProxy.UploadImageListener, UploadShopImageProxy.UploadImageListener, AdressChoose.OnChooseListener {
    //返回
    private ImageButton backbtn;
    //确定
    private Button surebtn;
    //图片代理
    private UploadUserImageProxy logoImageProxy;
    /**
     * Banner upload proxy, used when index is 2; logoImageProxy is used when index is 1.
     */
    private UploadShopImageProxy shopImageProxy;
    //头像
    private RoundedImageView shopimg;
    /**
     * Shows the banner of the current theme, not the shop's own banner, which goes into
     * squareImageView.
     */
    private ImageView bannerimg;
    /**
     * Tappable logo preview; a tap sets index to 1, and after an accepted upload it shows the
     * local file at 200x200.
     */
    private SquareImageView headsquareImageView;
    /**
     * Tappable shop banner preview; a tap sets index to 2, and after an accepted upload it shows
     * the local file at 400x200.
     */
    private ImageView squareImageView;
    //省级行政区
    private TextView provincetext;
    //所属城市
    private TextView citytext;
    //地区
    private TextView areatext;
    //选择地址时地址编码
    private String aeraid;

    //用户选择的主题所对应的ID
    private String zhutiid;
    //用户所选择的主题
    private String zhuti;
    //地址选择器
    private AdressChoose adressChoose;
    //地址
    private RelativeLayout adresslayout;
    //主题
    private TextView zhutitext;
    //店铺名称
    private TextView nametext;
    //微信
    private TextView weixintext;
    //店铺电话
    private TextView teltext;
    //店铺地址
    private TextView adresstext;
    //店铺名称输入
    private EditText nameedit;
    //微信号输入
    private EditText weixinedit;
    //telephone
    private EditText teledit;
    //详细地址
    private TextView adressedit;

    //下拉选择框
    private List<String> zhutilist;
    //图片index
    private int index;
    //店铺的logo
    private String logo;
    //店铺的背景
    private String banner;
    //主题网络请求到的内容
    private ZhuTiResult tiResult;
    //店铺介绍
    private EditText indroduceedit;

    //经度
    private String longitude;
    //纬度
    private String latitude;
    //详细地址
    private String adressdetails;


    /**
     * Every view is looked up before inView runs, because inView attaches listeners to these
     * fields at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopediting);
        backbtn = (ImageButton) findViewById(R.id.shopedit_back);
        surebtn = (Button) findViewById(R.id.shopedit_sure);
        adresslayout = (RelativeLayout) findViewById(R.id.shopedit_adress);

        bannerimg = (ImageView) findViewById(R.id.shopedit_banner);
        provincetext = (TextView) findViewById(R.id.shopedit_province);
        citytext = (TextView) findViewById(R.id.shopedit_city);
        areatext = (TextView) findViewById(R.id.shopedit_area);
        zhutitext = (TextView) findViewById(R.id.shopedit_zhuti);
        nametext = (TextView) findViewById(R.id.shopedit_name);
        weixintext = (TextView) findViewById(R.id.shopedit_weixin);
        teltext = (TextView) findViewById(R.id.shopedit_tel);
        adresstext = (TextView) findViewById(R.id.shopedit_address);


        headsquareImageView = (SquareImageView) findViewById(R.id.shopedit_head_image);
        squareImageView = (ImageView) findViewById(R.id.shopedit_image);

        shopimg = (RoundedImageView) findViewById(R.id.shopedit_img);
        nameedit = (EditText) findViewById(R.id.shop_name);
        weixinedit = (EditText) findViewById(R.id.shop_weixin);
        teledit = (EditText) findViewById(R.id.shop_tel);
        adressedit = (TextView) findViewById(R.id.shopedit_detailsadress);
        indroduceedit = (EditText) findViewById(R.id.shopedit_indroduce);
        inView();

    }


    /**
     * Creates the chooser and both proxies with this activity as their listener, attaches click
     * handlers, and ends by calling inData, which starts the network load.
     */
    private void inView() {

        // A radius of 100 gives the logo preview its round shape.
        shopimg.setCornerRadius(100);
        shopimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //监听EditText聚焦时改变状态
        nameedit.setOnFocusChangeListener(new MethodUtil.editListener());
        weixinedit.setOnFocusChangeListener(new MethodUtil.editListener());
        teledit.setOnFocusChangeListener(new MethodUtil.editListener());
        //清除EditText聚焦
        MethodUtil.clearFocus(nameedit);
        MethodUtil.clearFocus(weixinedit);
        MethodUtil.clearFocus(teledit);

        // Registering this activity makes the chooser report its selection through choose().
        adressChoose = new AdressChoose(this);
        adressChoose.setOnChooseListener(this);

        // Both proxies call back upload(File) on this activity, which is why index is needed to
        // tell logo from banner.
        logoImageProxy = new UploadUserImageProxy(this);
        logoImageProxy.setOnUploadImageListener(this);

        shopImageProxy = new UploadShopImageProxy(this);
        shopImageProxy.setOnUploadImageListener(this);
        //对控件进行监听
        headsquareImageView.setOnClickListener(new MyClick());
        // Each view gets its own MyClick, and the single onClick picks the action from the view
        // ID.
        squareImageView.setOnClickListener(new MyClick());
        backbtn.setOnClickListener(new MyClick());
        adresslayout.setOnClickListener(new MyClick());
        zhutitext.setOnClickListener(new MyClick());
        adressedit.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        inData();
    }

    /**
     * The list is created before the request so that the theme callback can append to it. The
     * dialog shown here stays open across both requests and is closed by the theme success handler
     * or by either error handler.
     */
    private void inData() {
        //创建集合，存放下拉选择框
        zhutilist = new ArrayList<String>();
        DialogUitl.showProgressDialog(this,"加载中...");
        getrequest();
    }

    /**
     * 获取省级行政区，所属城市，地区的接口
     *
     * @param province 省级行政区
     * @param city     所属城市
     * @param area     地区
     * @param areaid   地区编号
     */
    @Override
    public void choose(String province, String city, String area, String areaid) {
        // Replaces the placeholder texts and stores the area code, which getrequestupdate sends as
        // "area".
        provincetext.setText(province);
        citytext.setText(city);
        areatext.setText(area);
        aeraid = areaid;
    }

    //获取店铺信息：shop_id 店铺id，member_id 登录会员id
    private void getrequest() {
        // Builds the shop_id and member_id parameters by turning the stored values into strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("shop_id", getParam("shop_id", 0) + "");
        params.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/shop/shop_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Parses the reply into ShopInfoResult, fills the edit fields, the area texts and
                // the preview labels, loads four images and only then requests the themes.
                Gson gson = new Gson();
                ShopInfoResult shopInfoResult = gson.fromJson(result, ShopInfoResult.class);
                nameedit.setText(shopInfoResult.getData().getName());
                weixinedit.setText(shopInfoResult.getData().getWeixin() + "");
                teledit.setText(shopInfoResult.getData().getContact_tel());
                adressedit.setText(shopInfoResult.getData().getAddress());
                indroduceedit.setText(shopInfoResult.getData().getIntro());


                // Once these are real names instead of the placeholder prompt, tapping the address
                // row presets the chooser with them.
                provincetext.setText(shopInfoResult.getData().getProvince_name());
                citytext.setText(shopInfoResult.getData().getCity_name());
                areatext.setText(shopInfoResult.getData().getArea_name());
                //网络得到的area字段的id
                aeraid=shopInfoResult.getData().getArea();
                //网络得到的主题id
                zhutiid=shopInfoResult.getData().getThemes().getId()+"";
                //改变主题的颜色
                nametext.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                // The theme color string must be in a format Color.parseColor accepts, such as
                // #RRGGBB.
                weixintext.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                teltext.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));
                adresstext.setTextColor(Color.parseColor(shopInfoResult.getData().getThemes().getColor()));

                // The preview labels repeat the loaded values behind fixed prefixes, while the
                // edit fields hold the raw values.
                nametext.setText(shopInfoResult.getData().getName());
                weixintext.setText("微信："+shopInfoResult.getData().getWeixin());
                teltext.setText("电话："+shopInfoResult.getData().getContact_tel());
                adresstext.setText("地址："+shopInfoResult.getData().getAddress());
                zhutitext.setText(shopInfoResult.getData().getThemes().getName());

                // The logo loads into both the round preview and the square tile, the theme banner
                // into bannerimg, and the shop banner into squareImageView.
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getLogo_path(), shopimg);
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getThemes().getBanner_path(), bannerimg);
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getBanner_path(), squareImageView);
                VolleyRequestUtil.getImg(context, shopInfoResult.getData().getLogo_path(), headsquareImageView);
                // Sets the scale type again after the image requests are started on shopimg.
                shopimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                //加载主题
                getrequestzhuti();
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the theme list is never requested, so zhutilist stays empty.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });
    }

    /**
     * Runs only after the shop info loaded. It keeps the parsed reply in tiResult so the theme
     * dialog can later map a chosen name back to its ID.
     */
    private void getrequestzhuti() {
        VolleyRequestUtil.RequestGet(context, "http://app.shop.example/Api/shop/shop_theme", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                Gson gson = new Gson();
                tiResult = gson.fromJson(result, ZhuTiResult.class);
                // Names are appended in server order, and this list feeds the theme wheel.
                for (int i = 0; i < tiResult.getData().size(); i++) {
                    zhutilist.add(tiResult.getData().get(i).getName());
                }
                // On the success path the loading dialog opened in inData is closed only here.
                DialogUitl.dismissProgressDialog();

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });
    }

    /**
     * Compresses the picked file and posts it as the "picture" field. index is read when the
     * response arrives, so the result goes to whichever image was tapped last.
     */
    private void getRequestPostpic(final File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("picture", MethodUtil.compressImages(context, file));
        } catch (Exception e) {

        }

        client.post("http://app.shop.example/Api/tools/upload_pic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                PostPicResult picResult = gson.fromJson(content, PostPicResult.class);
                // On code 200 the preview shows the local file instead of downloading it again,
                // and the server's pic path is kept for the update request.
                if (picResult.getCode() == 200) {
                    if (index == 1) {
                        MethodUtil.loadImage(BaseActivity.context, file.getAbsolutePath(), headsquareImageView, 200, 200);
                        logo = picResult.getData().getPic();
                    } else {
                        MethodUtil.loadImage(BaseActivity.context, file.getAbsolutePath(), squareImageView, 400, 200);
                        banner = picResult.getData().getPic();
                    }
                } else {
                    MethodUtil.showToast("上传图片失败，请重新上传", context);
                }
                // Closes the dialog opened in upload() on both the accepted and the rejected
                // branch.
                DialogUitl.dismissProgressDialog();
                super.onSuccess(statusCode, content);
            }


            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures give a generic network message and leave logo and banner
                // unchanged.
                MethodUtil.showToast("无法访问网络,请检查网络连接", context);
                DialogUitl.dismissProgressDialog();
                super.onFailure(error, content);
            }
        });
    }


    //提交店铺资料
    private void getrequestupdate() {
        // Here the shop_id comes from PreferencesUtil rather than from getParam as in getrequest.
        Map<String, String> params = new HashMap<String, String>();
        params.put("shop_id", PreferencesUtil.getInstance(context).getParam("shop_id", 0) + "");

        params.put("name", nameedit.getText().toString());
        params.put("weixin", weixinedit.getText().toString());
        params.put("contact_tel", teledit.getText().toString());
        // logo, banner, longitude and latitude are sent only after this session set them, through
        // an upload or a location pick.
        if (logo != null)
            params.put("logo", logo);
        if (banner != null)
            params.put("banner", banner);
        if (longitude != null)
            params.put("longitude", longitude);
        if (latitude != null)
            params.put("latitude", latitude);

        // The area and theme IDs come from the loaded shop info unless the user changed them in a
        // dialog.
        params.put("area", aeraid);
        params.put("theme", zhutiid);
        params.put("intro", indroduceedit.getText().toString());
        // Removes everything up to and including the city name, then the same for the area name.
        // Example: "Hangzhou Xihu District 1 Road" with city "Hangzhou" and area "Xihu District"
        // becomes " Xihu District 1 Road", then " 1 Road". If the city text is empty, contains
        // returns true and indexOf is 0, so the address is unchanged.
        String address = adressedit.getText().toString();
        if (address.contains(citytext.getText().toString())) {
            address = address.substring(address.indexOf(citytext.getText().toString()) + citytext.length());
            System.out.println(address);
        }
        if (address.contains(areatext.getText().toString())) {
            address = address.substring(address.indexOf(areatext.getText().toString()) + areatext.length());
            System.out.println(address);
        }
        params.put("address", address);

        // The screen closes only on code 200, but the server message is shown in every case.
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/shop/update_shop_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                Gson gson = new Gson();
                CodeResult succeedResult = gson.fromJson(result, CodeResult.class);
                if (succeedResult.getCode() == 200) {
                    //关闭当前页面
                    AppManagerUtil.instance().finishActivity(ShopEditingActivity.this);
                }
                MethodUtil.showToast(succeedResult.getMsg(), context);
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                DialogUitl.dismissProgressDialog();
            }
        });

    }

    /**
     * Request code 1 is the location screen started from the detailed address field. All other
     * codes go to the image proxy chosen by the last tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // With no data, for example after backing out of the location screen, the stored
                // coordinates and address are kept.
                if (data != null) {
                    latitude = data.getStringExtra("latitude");
                    longitude = data.getStringExtra("longitude");
                    adressdetails = data.getStringExtra("adressdetails");
                    //设置店铺详细地址
                    adressedit.setText(adressdetails);
                }
                break;
            default:
                if (index == 1) {
                    logoImageProxy.onActivityResult(requestCode, resultCode, data);
                } else if (index == 2) {
                    shopImageProxy.onActivityResult(requestCode, resultCode, data);
                }
        }

    }

    /**
     * Both branches make the same call, since the response handler uses index to choose logo or
     * banner. The dialog shown here is closed by that handler.
     */
    @Override
    public void upload(final File file) {
        DialogUitl.showProgressDialog(this, "图片上传中...");
        if (index == 1) {
            getRequestPostpic(file);
        } else if (index == 2) {
            getRequestPostpic(file);
        }
    }

    //    对控件进行监听
    private class MyClick implements View.OnClickListener {
        /**
         * The checks are independent ifs on the view ID, and each listened view matches exactly
         * one of them.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.shopedit_back) {
                AppManagerUtil.instance().finishActivity(ShopEditingActivity.this);
            }
            if (v.getId() == R.id.shopedit_head_image) {
                // index must be set before the dialog opens so that onActivityResult and the
                // upload response reach the logo.
                index = 1;
                logoImageProxy.showDialog();
            }
            if (v.getId() == R.id.shopedit_image) {
                index = 2;
                shopImageProxy.showDialog();
            }
            if (v.getId() == R.id.shopedit_detailsadress) {
                // Request code 1 matches the case in onActivityResult that reads latitude,
                // longitude and adressdetails.
                startActivityForResult(new Intent(ShopEditingActivity.this, LatAdressActivity.class), 1);
            }
            if (v.getId() == R.id.shopedit_adress) {
                // When the province text is still the placeholder prompt, the chooser opens
                // without a preset. Otherwise it starts at the current area, city and province.
                if (!provincetext.getText().toString().trim().equals("请点击选择地区")) {
                    adressChoose.setArea(areatext.getText().toString());
                    adressChoose.setCity(citytext.getText().toString());
                    adressChoose.setProvince(provincetext.getText().toString());
                }
                adressChoose.showDialog();
            }
            if (v.getId() == R.id.shopedit_zhuti) {
                // Opens a bottom, full-width dialog whose wheel lists the theme names and starts
                // at the first one.
                final CommonDialog.Builder builder = new CommonDialog.Builder(ShopEditingActivity.this);
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();

                WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(zhutilist);
                mViewProperty.setSeletion(0);
                // While no theme has been picked, zhuti is preset to the first name so that
                // confirming without scrolling selects it. This needs a non-empty zhutilist.
                if (zhutitext.getText().toString().equals("请点击选择店铺主题")) {
                    zhuti = zhutilist.get(0);
                }

                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        // Each scroll stop replaces the pending choice, and it is applied only
                        // when the dialog's confirm button is pressed.
                        zhuti = item;
                    }
                });

                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        zhutitext.setText(zhuti);
                        // Maps the chosen name back to its ID. With duplicate names the last match
                        // wins, and with no match zhutiid is unchanged.
                        for (int i = 0; i < tiResult.getData().size(); i++) {
                          if(tiResult.getData().get(i).getName().equals(zhuti)){
                              zhutiid=tiResult.getData().get(i).getId()+"";
                          }
                        }

                    }
                });
            }

            if (v.getId() == R.id.shopedit_sure) {
                // The dialog opens before validation. It is closed here when the phone number is
                // rejected, and otherwise by the update request's handlers.
                DialogUitl.showProgressDialog(ShopEditingActivity.this, "资料上传中...");
                // Only the trimmed phone field is checked; the other fields are sent as typed.
                if (MethodUtil.judgePhoneQual(teledit.getText().toString().trim())) {
                    getrequestupdate();
                } else {
                    DialogUitl.dismissProgressDialog();
                    MethodUtil.showToast("输入的手机号码不正确", context);
                }
            }
        }
    }
}
