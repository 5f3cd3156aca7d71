/*
 * Shows the member's bound bank card or, when none is bound, a button to add one, and handles
 * unbinding through a payment password. Each resume hides both views, rewires the listeners and
 * asks the server for the card; the response decides which view to show. Unbinding goes from a
 * bottom sheet to PassWordDialog, whose password() callback builds a chunked, encrypted parameter
 * and posts it. A successful unbind swaps the card view for the add button without reloading.
 */
package com.lorroto.personal.mywallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.personal.mywallet.result.BankCardParam;
import com.lorroto.personal.mywallet.result.BankCardResult;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog.CommonDialog;
import com.lorroto.widget.dialog_passwords.PassWordDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡界面
 */

public class BankCardActivity extends BaseActivity implements PassWordDialog.PasswordListener{

    private ImageButton backbtn;
    /**
     * addbankcardbtn and the bankcardmanage layout are shown one at a time, depending on whether
     * the server reports a bound card.
     */
    private TextView addbankcardbtn,bankname,bankclass,banknum;
    private RoundedImageView headimg;
    private RelativeLayout bankcardmanage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bancard);
        backbtn=(ImageButton)findViewById(R.id.bankcard_back);
        bankcardmanage=(RelativeLayout)findViewById(R.id.bankcard_manage);
        headimg=(RoundedImageView)findViewById(R.id.bankcard_headimg);
        addbankcardbtn=(TextView)findViewById(R.id.bankcard_addbankcard);
        bankname=(TextView)findViewById(R.id.bankcard_name);
        bankclass=(TextView)findViewById(R.id.bankcard_class);
        banknum=(TextView)findViewById(R.id.bankcard_num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both start hidden so neither shows until the card request answers, including when
        // returning from the bind screen.
        addbankcardbtn.setVisibility(View.GONE);
        bankcardmanage.setVisibility(View.GONE);
        // Listeners are attached again on every resume; each call replaces the previous listener
        // on the same view.
        inView();
        getrequest();
    }

    private void inView() {
        // A radius of 100 with CENTER_INSIDE shows the bank logo rounded and scaled to fit without
        // cropping.
        headimg.setCornerRadius(100);
        headimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(BankCardActivity.this);
            }
        });
        addbankcardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BandingBankCardActivity.class);
            }
        });
        // The card layout opens a bottom sheet with cancel and unbind; unbind closes it and asks
        // for the payment password.
        bankcardmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog.Builder builder=new CommonDialog.Builder(BankCardActivity.this);
                builder.setView(R.layout.dialog_mywallet).fromBottom().fullWidth().create().show();
                builder.getView(R.id.mywallet_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.getView(R.id.mywallet_jiebang).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        // Registering this activity as listener routes the entered password to
                        // password(), which starts the unbind request.
                        PassWordDialog passWordDialog=new PassWordDialog(BankCardActivity.this);
                        passWordDialog.setPasswordListener(BankCardActivity.this);
                    }
                });
            }
        });
    }

    /**
     * 设置访问网络数据
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        // Same member id conversion as the bind screen: the stored "id" parameter, default 0, as a
        // string.
        params.put("member_id",getParam("id",0)+"");

        VolleyRequestUtil.RequestPost(context, "https://api.shop.example/Api/member/bank_card", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                BankCardResult bankCardResult=new Gson().fromJson(result,BankCardResult.class);
                // A null data field means no card is bound; otherwise the card layout shows the
                // bank name, card number and logo loaded into headimg.
                if(bankCardResult.getData()==null){
                    addbankcardbtn.setVisibility(View.VISIBLE);
                }else {
                    bankcardmanage.setVisibility(View.VISIBLE);
                    bankname.setText(bankCardResult.getData().getBank_name());
                    banknum.setText(bankCardResult.getData().getCard_no());
                    VolleyRequestUtil.getImg(context,bankCardResult.getData().getLogo(),headimg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }

    @Override
    public void password(String password) {
        getrequestjiebang(password);
    }

    /**
     * 设置访问网络数据
     */
    private void getrequestjiebang(String password) {
        // The only form field is "param", a JSON array of encrypted chunks of the serialized
        // member id and processed password.
        Map<String, String> params = new HashMap<>();
        try {
            BankCardParam bankCardParam=new BankCardParam();
            bankCardParam.setMember_id(getParam("id",0)+"");
            // The password is passed through MethodUtil.getMD5String before serialization, so the
            // raw text is not placed in the JSON.
            bankCardParam.setPaypassword(MethodUtil.getMD5String(password));
            String rawJson = new Gson().toJson(bankCardParam);
            ArrayList<String> strings=new ArrayList<>();
            // encrypt the JSON in chunks of 117 characters
            for (int i = 0,k=117;rawJson.length()>i;i=i+117,k=k+117){
                // k is cut back to the string length for the final chunk; a 250-character JSON
                // gives slices 0–117, 117–234 and 234–250.
                if(rawJson.length()<=k){
                    k=rawJson.length();
                }
                String temp=rawJson.substring(i,k);
                // Each slice goes through RASUtil.Reversal and then RASUtil.myEncrypted, and the
                // results stay in slice order.
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
            }
            // The list of encrypted chunks is itself serialized as a JSON array of strings to form
            // the parameter value.
            String json=new Gson().toJson(strings);
            params.put("param", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(context, "https://api.shop.example/Api/member/del_bank_card", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                // On code 200 the view switches to the add button locally; the server message is
                // shown whatever the code.
                if(codeResult.getCode()==200){
                    bankcardmanage.setVisibility(View.GONE);
                    addbankcardbtn.setVisibility(View.VISIBLE);
                }
                MethodUtil.showToast(codeResult.getMsg(),context);
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });
    }
}
