/*
 * Edits the member's profile: nickname, email, region, street address, postal code and avatar. The
 * fields are prefilled from saved params, and region names are found by matching the saved
 * province, city and area ids against the city table from AdressChoose. Picking an avatar through
 * UploadUserImageProxy only stores the file and previews it. On confirm, a picked file is uploaded
 * first and the profile update is sent from the upload's onFinish; otherwise the update is sent
 * directly. A successful update saves the entered values and the derived city and province ids
 * back to params, then finishes the activity.
 */
package com.lorroto.personal.data;

import android.content.Intent;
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
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.myshop.UploadUserImageProxy;
import com.lorroto.start.CodeResult;
import com.lorroto.start.PostPicResult;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.citychoose.Cityinfo;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalDataActivity extends BaseActivity implements UploadUserImageProxy.UploadImageListener, AdressChoose.OnChooseListener {

    private Button surebtn;
    private ImageButton backbtn;
    private ImageView headimg;
    private RelativeLayout adresslayout;
    private UploadUserImageProxy mImageProxy;

    private TextView provincetext, citytext, areatext;
    private EditText nickname;
    private EditText email;
    private EditText detailsadress;
    private EditText num;
    private AdressChoose adressChoose;
    private List<Cityinfo> cityinfos;
    /**
     * Area id sent as "area" in the update; it starts as the saved "area" param and is replaced
     * whenever the user picks a region in choose().
     */
    private String aeraid = "";
    /**
     * Server picture value from a successful upload, sent as "face"; it stays empty when no new
     * image was uploaded.
     */
    private String headimgpath = "";
    /**
     * Stays null until upload() delivers a picked image; the confirm button uses it to decide
     * whether to upload before updating.
     */
    private File pathfile=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        surebtn = (Button) findViewById(R.id.personaldata_sure);
        backbtn = (ImageButton) findViewById(R.id.personaldata_back);
        headimg = (ImageView) findViewById(R.id.personaldata_head_image);
        adresslayout = (RelativeLayout) findViewById(R.id.personaldata_adress);
        provincetext = (TextView) findViewById(R.id.personaldata_province);
        citytext = (TextView) findViewById(R.id.personaldata_city);
        areatext = (TextView) findViewById(R.id.personaldata_area);
        nickname = (EditText) findViewById(R.id.personaldata_name);
        email = (EditText) findViewById(R.id.personaldata_email);
        detailsadress = (EditText) findViewById(R.id.personaldata_detailsadress);
        num = (EditText) findViewById(R.id.personaldata_num);
        // Runs only after every view has been looked up, because inView attaches listeners to them
        // and inData fills them.
        inView();

    }

    private void inView() {
        adressChoose = new AdressChoose(this);
        cityinfos = adressChoose.getCityinfos();
        adressChoose.setOnChooseListener(this);
        mImageProxy = new UploadUserImageProxy(this);
        mImageProxy.setOnUploadImageListener(this);
        surebtn.setOnClickListener(new MyClick());
        backbtn.setOnClickListener(new MyClick());
        headimg.setOnClickListener(new MyClick());
        adresslayout.setOnClickListener(new MyClick());
        // Must come after cityinfos is loaded above, since the region names are resolved from that
        // table.
        inData();
    }

    private void inData() {

        VolleyRequestUtil.getImg(context, (String)getParam("face", ""), headimg);
        nickname.setText((String)getParam("username", ""));
        email.setText((String)getParam("email", ""));
        detailsadress.setText((String)getParam("address", ""));
        num.setText((String)getParam("zip_code", ""));

        aeraid = (String) getParam("area", "");
        // A row whose city id is "0" is treated as a province row, and a row whose area id is "0"
        // as a city row. For example, saved province "p" and city "c" select the row with province
        // id "p" and city id "0", then the row with city id "c" and area id "0".
        for (int i = 0; i < cityinfos.size(); i++) {
            boolean isprovince = cityinfos.get(i).getWeaidsheng().equals(
                    getParam("province", ""));
            if (cityinfos.get(i).getWeaidshi().equals("0") & isprovince) {
                provincetext.setText(cityinfos.get(i).getCitynm());
            }

            boolean iscity = cityinfos.get(i).getWeaidshi()
                    .equals(getParam("city", ""));
            if (cityinfos.get(i).getWeaidxian().equals("0") & iscity) {
                citytext.setText(cityinfos.get(i).getCitynm());
            }

            // The area name is matched on the area id alone, without checking province or city.
            if (cityinfos.get(i).getWeaidxian().equals(aeraid)) {
                areatext.setText(cityinfos.get(i).getCitynm());
            }
        }

    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.personaldata_back) {
                AppManagerUtil.instance().finishActivity(PersonalDataActivity.this);
            }
            if (v.getId() == R.id.personaldata_head_image) {
                mImageProxy.showDialog();
            }
            if (v.getId() == R.id.personaldata_adress) {
                // When the province text no longer equals the fixed initial string, the currently
                // shown names are handed to the chooser before its dialog opens.
                if (!provincetext.getText().toString().trim()
                        .equals("请点击选择地区")) {
                    adressChoose.setArea(areatext.getText().toString());
                    adressChoose.setCity(citytext.getText().toString());
                    adressChoose
                            .setProvince(provincetext.getText().toString());
                }
                adressChoose.showDialog();
            }
            if (v.getId() == R.id.personaldata_sure) {

                // Without a picked file, the update is sent directly with headimgpath as it is,
                // which is empty unless an upload in this activity already succeeded.
                if (pathfile==null){
                    getRequestPersonaldata();
                }else {
                    getRequestPostpic(pathfile);
                    // This progress dialog is dismissed in the update's callbacks, which run after
                    // the upload finishes.
                    DialogUitl.showProgressDialog(PersonalDataActivity.this,"上传中...");
                }
            }
        }

    }

    /**
     * 图片上传
     */
    private void getRequestPostpic(File file) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The image is compressed by MethodUtil before being attached as "picture"; if compression
        // throws, the request is still posted without that part.
        try {
            params.put("picture", MethodUtil.compressImages(context, file));
        } catch (Exception e) {

        }
        client.post("http://api.shop.example/Api/tools/upload_pic", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        PostPicResult postPicResult = new Gson().fromJson(content, PostPicResult.class);
                        if (postPicResult.getCode()==200){
                            // Two fields are kept: pic becomes the "face" value of the update,
                            // while path is saved to the "face" param that inData later loads into
                            // the avatar view.
                            headimgpath = postPicResult.getData().getPic();
                            saveParam("face",postPicResult.getData().getPath());
                        }else {
                            MethodUtil.showToast(postPicResult.getMsg(),context);
                        }


                        super.onSuccess(statusCode, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        MethodUtil.showToast("访问失败",context);
                        super.onFailure(error, content);
                    }

                    // onFinish runs after both success and failure, so the profile update is
                    // always sent once the upload attempt ends; after a failed upload it carries
                    // the unchanged headimgpath.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getRequestPersonaldata();
                    }
                });
    }

    /**
     * 个人资料修改
     */
    private void getRequestPersonaldata() {

        Map<String, String> params = new HashMap<>();
        // The member id comes from the "id" param with default 0.
        params.put("member_id", getParam("id", 0) + "");
        params.put("user_name", nickname.getText().toString());
        params.put("email", email.getText().toString());
        params.put("area", aeraid);
        params.put("address", detailsadress.getText().toString());
        params.put("zip_code", num.getText().toString());
        params.put("face", headimgpath);

        VolleyRequestUtil.RequestPost(context, "http://api.shop.example/Api/member/update_info",
                "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                        if (codeResult.getCode()==200){
                            saveParam("username", nickname.getText().toString());
                            saveParam("email", email.getText().toString());
                            saveParam("area", aeraid);
                            // Derives the city id from the chosen area. For example, area id "a"
                            // matches a row with area id "a" and city id "c", so "c" is saved as
                            // "city".
                            for (int i = 0; i < cityinfos.size(); i++) {
                                if (cityinfos.get(i).getWeaidxian().equals(aeraid)) {
                                    saveParam("city", cityinfos.get(i).getWeaidshi());
                                }
                            }
                            // Reads the "city" param that the loop above just saved, so the two
                            // loops must stay in this order. Continuing the example, the city row
                            // with city id "c" and area id "0" gives its province id, which is
                            // saved as "province".
                            for (int i = 0; i < cityinfos.size(); i++) {
                                if (cityinfos.get(i).getWeaidxian().equals("0") & cityinfos.get(i).getWeaidshi().equals(getParam("city", ""))) {
                                    saveParam("province", cityinfos.get(i).getWeaidsheng());
                                }
                            }
                            saveParam("address", detailsadress.getText().toString());
                            saveParam("zip_code", num.getText().toString());
                            AppManagerUtil.instance().finishActivity(PersonalDataActivity.this);
                            DialogUitl.dismissProgressDialog();
                            MethodUtil.showToast("操作成功", context);
                        }else {
                            DialogUitl.dismissProgressDialog();
                            MethodUtil.showToast(codeResult.getMsg(), context);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        DialogUitl.dismissProgressDialog();
                        MethodUtil.showToast(
                                VolleyErrorHelper.getMessage(error, context),
                                context);
                    }

                });
    }

    /**
     * Called by AdressChoose after a pick: the three names are only displayed, and only the area
     * id is kept for the request.
     */
    @Override
    public void choose(String province,String city,String area,String aeraid) {
        provincetext.setText(province);
        citytext.setText(city);
        areatext.setText(area);
        this.aeraid = aeraid;
    }

    /**
     * Every result is forwarded to mImageProxy, which has this activity registered as its listener
     * and reports a picked file through upload().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImageProxy.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only stores the file and shows a 200×200 preview; nothing is sent until the confirm button
     * is pressed.
     */
    @Override
    public void upload(File file) {
        pathfile = file;
        MethodUtil.loadImage(context,file.getAbsolutePath(),headimg,200,200);
    }
}
