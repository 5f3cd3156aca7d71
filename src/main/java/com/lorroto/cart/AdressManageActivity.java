/*
 * Edits the member's delivery address. onCreate wires the views and fetches the default address at
 * once. On success the fields are filled, and the county code is recovered by matching the
 * returned names against the city list held by AdressChoose. Picking from the dialog sets the code
 * through choose. The save button checks the fields in order and posts them, and a 200 code closes
 * the screen. areaid links loading, picking and saving, and a save is only sent once it is
 * non-null.
 */
package com.lorroto.cart;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.citychoose.Cityinfo;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址：显示默认地址，填写或修改后保存为默认地址
 */
public class AdressManageActivity extends BaseActivity implements AdressChoose.OnChooseListener {
    private ImageButton backbtn;
    private EditText nameedit, teledit, adressedit;
    private TextView areatext;
    private Button surebtn;
    private AdressChoose adressChoose;
    /**
     * County code, set by choose or by the name lookup after loading. It stays null until one of
     * them succeeds.
     */
    private String areaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adressmanage);
        backbtn = (ImageButton) findViewById(R.id.adressmanage_back);
        nameedit = (EditText) findViewById(R.id.adressmanage_name);//联系人
        teledit = (EditText) findViewById(R.id.adressmanage_tel);//手机号
        areatext = (TextView) findViewById(R.id.adressmanage_area);//省市区
        adressedit = (EditText) findViewById(R.id.adressmanage_adress);//详细地址
        surebtn = (Button) findViewById(R.id.adressmanage_sure);
        adressChoose = new AdressChoose(this);
        adressChoose.setOnChooseListener(this);
        backbtn.setOnClickListener(new MyClick());
        areatext.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        // The fetch starts before the user acts, so edits made before the response arrives are
        // overwritten by it.
        getrequest();
    }

    @Override
    public void choose(String province, String city, String area, String areaid) {
        areatext.setText(province + city + area);
        // A later pick replaces any code found for the loaded address.
        this.areaid = areaid;
    }

    /**
     * 获取默认地址
     */
    private void getrequest() {
        UseridParam param = new UseridParam();
        // With an Integer default, an unset id is sent as "0".
        param.setMember_id(getParam("id", 0) + "");
        ArrayList<String> strings = new ArrayList<String>();
        try {
            // The JSON is reversed, then encrypted. If encryption throws, strings stays empty and
            // "[]" is sent.
            strings.add(RASUtil.myEncrypted(RASUtil.Reversal(new Gson().toJson(param))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        // The server receives a JSON array holding one Base64 string.
        params.put("param", new Gson().toJson(strings));
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/address/defaults", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                DefaultsAdressResult defaultsAdressResult = new Gson().fromJson(result, DefaultsAdressResult.class);
                // Here code is a String compared with "200", while CodeResult in the save handler
                // holds an int.
                if (defaultsAdressResult.getCode().equals("200")) {
                    DefaultsAdressResult.DataBean data = defaultsAdressResult.getData();
                    nameedit.setText(data.getContact_name());
                    teledit.setText(data.getContact_tel());
                    areatext.setText(data.getProvince_name() + data.getCity_name() + data.getArea_name());
                    adressedit.setText(data.getAddress());
                    adressChoose.setProvince(data.getProvince_name());
                    adressChoose.setCity(data.getCity_name());
                    adressChoose.setArea(data.getArea_name());
                    //由省名、市名和区名查出区的编号（直辖市的市名都是“市辖区”）
                    String provinceid = null, cityid = null;
                    // Province rows have city and county codes of "0". If names repeat, the last
                    // match wins.
                    for (Cityinfo cityinfo : adressChoose.getCityinfos()) {
                        if (cityinfo.citynm.equals(data.getProvince_name()) && cityinfo.weaidshi.equals("0") && cityinfo.weaidxian.equals("0")) {
                            provinceid = cityinfo.weaidsheng;
                        }
                    }
                    // City rows belong to that province, have a non-zero city code and a county
                    // code of "0". If no province matched, provinceid is null, nothing matches,
                    // and cityid stays null.
                    for (Cityinfo cityinfo : adressChoose.getCityinfos()) {
                        if (cityinfo.citynm.equals(data.getCity_name()) && cityinfo.weaidsheng.equals(provinceid) && !cityinfo.weaidshi.equals("0") && cityinfo.weaidxian.equals("0")) {
                            cityid = cityinfo.weaidshi;
                        }
                    }
                    // County rows are matched by city code and name. If cityid is null nothing
                    // matches, and areaid keeps its earlier value.
                    for (Cityinfo cityinfo : adressChoose.getCityinfos()) {
                        if (cityinfo.citynm.equals(data.getArea_name()) && cityinfo.weaidshi.equals(cityid) && !cityinfo.weaidxian.equals("0")) {
                            areaid = cityinfo.weaidxian;
                        }
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * 保存为默认地址
     */
    private void getrequestSave() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("contact_name", nameedit.getText().toString());
        params.put("contact_tel", teledit.getText().toString());
        // Guaranteed non-null by the check in MyClick.
        params.put("area", areaid);//区的编号
        params.put("address", adressedit.getText().toString());
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/address/save", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                MethodUtil.showToast(codeResult.getMsg(), context);
                if (codeResult.getCode() == 200) {
                    // Only a 200 code closes the screen. Any other code leaves the form open with
                    // the server's message shown.
                    AppManagerUtil.instance().finishActivity(AdressManageActivity.this);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Separate ifs instead of else-if, but the ids differ, so at most one branch runs per
            // click.
            if (v.getId() == R.id.adressmanage_back) {
                AppManagerUtil.instance().finishActivity(AdressManageActivity.this);
            }
            if (v.getId() == R.id.adressmanage_area) {
                adressChoose.showDialog();
            }
            if (v.getId() == R.id.adressmanage_sure) {
                // Checks run in order and only the first failure is shown. Name and address are
                // trimmed, but the phone is not, so a leading space makes judgePhoneQual fail.
                if (nameedit.getText().toString().trim().equals("")) {
                    MethodUtil.showToast("请填写联系人", context);
                } else if (!MethodUtil.judgePhoneQual(teledit.getText().toString())) {
                    MethodUtil.showToast("手机号码输入有误", context);
                } else if (areaid == null) {
                    MethodUtil.showToast("请选择地区", context);
                } else if (adressedit.getText().toString().trim().equals("")) {
                    MethodUtil.showToast("请填写详细地址", context);
                } else {
                    getrequestSave();
                }
            }
        }
    }
}
