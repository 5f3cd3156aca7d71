/*
 * Collects the details needed to bind a bank card and posts them to the server. Starting the
 * screen fetches the list of banks, whose names feed a bottom wheel picker. Choosing a bank sets
 * both the shown name and bank_id, and the address chooser calls back into choose() to set areaid.
 * The confirm button runs an ordered chain of checks on the form and sends the form only if every
 * check passes; a success code closes the screen.
 */
package com.lorroto.personal.mywallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.BankCardInfoResult;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.AdressChoose;
import com.lorroto.widget.WheelView;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定银行卡界面
 */

public class BandingBankCardActivity extends BaseActivity implements AdressChoose.OnChooseListener {

    private ImageButton backbtn;
    private TextView provincetext,citytext,areatext,banknametext;
    private EditText nameedit,phonenumedit,bankcardnum,usernumedit,detailsadressedit;
    private RelativeLayout layout;
    private Button surebtn;
    private AdressChoose adressChoose;
    /**
     * Set only by choose(), so it stays null until the user confirms an area in the address
     * chooser; the confirm checks reject both null and "".
     */
    private String areaid;
    /**
     * Filled only when the picker's confirm button finds a bank whose name equals bankname; it is
     * sent as the "bank_id" form field.
     */
    private String bank_id;
    /**
     * Names in the order the bank-list response gives them; the wheel index matches the index into
     * bankCardResult's data.
     */
    private List<String> banknamelist;
    /**
     * The bank name currently chosen on the wheel; it starts as the first name from the response
     * and is updated on every wheel selection.
     */
    private String bankname;
    /**
     * Held so that a chosen name can be mapped back to its id; it stays null until the bank-list
     * request succeeds.
     */
    private BankCardInfoResult bankCardResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandingbankcard);
        backbtn=(ImageButton)findViewById(R.id.bandingcard_back);
        surebtn=(Button)findViewById(R.id.bandingcard_sure);
        layout=(RelativeLayout)findViewById(R.id.bandingcard_adress);
        nameedit=(EditText)findViewById(R.id.bandingcard_name);
        phonenumedit=(EditText)findViewById(R.id.bandingcard_phonenum);
        bankcardnum=(EditText)findViewById(R.id.bandingcard_banknum);
        detailsadressedit=(EditText)findViewById(R.id.bandingcard_detailsadress);
        usernumedit=(EditText)findViewById(R.id.bandingcard_usernum);
        provincetext=(TextView)findViewById(R.id.bandingcard_province);
        citytext=(TextView)findViewById(R.id.bandingcard_city);
        areatext=(TextView)findViewById(R.id.bandingcard_area);
        banknametext=(TextView)findViewById(R.id.bandingcard_bankname);
        // Runs after every view lookup because inView attaches listeners to these fields.
        inView();
    }

    private void inView() {
        // The list must exist before the request starts, since the success callback appends to it.
        inData();
        adressChoose = new AdressChoose(BandingBankCardActivity.this);
        adressChoose.setOnChooseListener(this);
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        layout.setOnClickListener(new MyClick());
        banknametext.setOnClickListener(new MyClick());
    }

    private void inData() {
        banknamelist=new ArrayList<>();
        getrequestInfo();
    }

    @Override
    public void choose(String province, String city, String area, String areaid) {
        provincetext.setText(province);
        citytext.setText(city);
        areatext.setText(area);
        this.areaid=areaid;
    }

    /**
     * 设置访问网络数据
     */
    private void getrequestInfo() {
        // The bank list arrives asynchronously, so the picker can open before it lands and show an
        // empty wheel.
        VolleyRequestUtil.RequestGet(context, "https://api.shop.example/Api/member/bank", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                bankCardResult = new Gson().fromJson(result, BankCardInfoResult.class);
                // Each entry adds one name; for example, three banks in the response give three
                // wheel items in the same order.
                for (int i = 0; i < bankCardResult.getData().size(); i++) {
                    banknamelist.add(bankCardResult.getData().get(i).getName());
                }
                // Makes the first bank the default, so confirming the picker without scrolling
                // picks the first name.
                bankname=banknamelist.get(0);
            }

            @Override
            public void onMyError(VolleyError error) {
               MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }

    /**
     * 设置访问网络数据
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        // The stored "id" parameter with default 0 is turned into a string by concatenation, e.g.
        // 0 becomes "0".
        params.put("member_id",getParam("id",0)+"");
        params.put("real_name",nameedit.getText().toString());
        params.put("mobile",phonenumedit.getText().toString());
        params.put("card_no",bankcardnum.getText().toString());
        params.put("area",areaid);
        params.put("bank_id",bank_id);
        params.put("branch_bank_name",detailsadressedit.getText().toString());
        params.put("idcard_no",usernumedit.getText().toString());

        // Sent only from the confirm chain once every check has passed, so areaid and the shown
        // bank name are already set.
        VolleyRequestUtil.RequestPost(context, "https://api.shop.example/Api/member/set_bank_card", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                // Code 200 shows the server message and closes this screen; any other code shows
                // the message and keeps the form for correction.
                if(codeResult.getCode()==200){
                    MethodUtil.showToast(codeResult.getMsg(),context);
                    AppManagerUtil.instance().finishActivity(BandingBankCardActivity.this);
                }else{
                    MethodUtil.showToast(codeResult.getMsg(),context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }

    /**
     * Each click is dispatched by view id, and every listened view matches exactly one of the
     * separate if blocks.
     */
    private class MyClick implements View.OnClickListener {
        public void onClick(View v) {
            if(v.getId()==R.id.bandingcard_back){
                AppManagerUtil.instance().finishActivity(BandingBankCardActivity.this);
            }
            if(v.getId()==R.id.bandingcard_adress){
                // Once the province text has left its placeholder, the chooser is preset to the
                // current province, city and area so it reopens at the last choice.
                if (!provincetext.getText().toString().trim().equals("请点击选择支行所在地区")) {
                    adressChoose.setArea(areatext.getText().toString());
                    adressChoose.setCity(citytext.getText().toString());
                    adressChoose.setProvince(provincetext.getText().toString());
                }
                adressChoose.showDialog();

            }
            if(v.getId()==R.id.bandingcard_bankname){
                CommonDialog.Builder builder = new CommonDialog.Builder(BandingBankCardActivity.this);
                // The dialog is shown before its inner views are fetched from the builder.
                builder.setView(R.layout.dialog_commodity_property).fromBottom().fullWidth().create().show();
                WheelView mViewProperty = (WheelView) builder.getView(R.id.property_choose);
                mViewProperty.setItems(banknamelist);
                mViewProperty.setSeletion(0);
                // Tracks the wheel as it moves, but only the confirm button below applies the
                // choice to the screen and to bank_id.
                mViewProperty.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        bankname = item;
                    }
                });

                builder.getView(R.id.property_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        // Leaves the shown bank and bank_id unchanged while the bank list is still
                        // missing.
                        if(bankCardResult==null){
                            return; // the bank list has not come yet
                        }
                        banknametext.setText(bankname);
                        // Scans every entry, so if two banks share a name, the last match sets
                        // bank_id.
                        for(int i=0;i<bankCardResult.getData().size();i++){
                            if(bankCardResult.getData().get(i).getName().equals(bankname)){
                                bank_id=bankCardResult.getData().get(i).getId()+"";
                            }
                        }
                    }
                });
            }
            if(v.getId()==R.id.bandingcard_sure){
                // The checks run in a fixed order and only the first failing one shows a message;
                // for example, an empty name hides a bad phone number until the name is filled.
                if(nameedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入您的真实姓名",context);
                }else if(!MethodUtil.judgePhoneQual(phonenumedit.getText().toString())){
                    MethodUtil.showToast("您输入的手机号码不正确",context);
                }else if(bankcardnum.getText().toString().equals("")){
                    MethodUtil.showToast("请输入您的银行卡号",context);
                }
                else if(bankcardnum.getText().toString().length()<16||bankcardnum.getText().toString().length()>19){
                    MethodUtil.showToast("输入的银行卡号不正确",context);
                }
                else if(banknametext.getText().toString().equals("请点击选择所属银行")){
                    MethodUtil.showToast("请选择银行卡所属银行",context);
                }
                else if(areaid==null||areaid.equals("")){
                    MethodUtil.showToast("请选择您的银行卡地区",context);
                }
                else if(detailsadressedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入您的支行名称",context);
                }
                else if(usernumedit.getText().toString().equals("")){
                    MethodUtil.showToast("请输入您的身份证号码",context);
                }else if(usernumedit.getText().toString().length()!=18){
                    MethodUtil.showToast("输入的身份证号码不正确",context);
                }
                else {
                    getrequest();
                }
            }
        }
    }

}
