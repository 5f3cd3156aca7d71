/*
 * Collects a name, sex, phone number and ID number for an order and submits them with the goods_id
 * and sign passed in the starting Intent. The sex field starts at 0 and is set to 1 or 2 only by
 * the radio-group listener, so the confirm check treats 0 as nothing chosen. The confirm button
 * checks the fields in a fixed order and shows one toast for the first gap; only when all pass
 * does getrequest POST the form. A "200" reply opens InsurancePaymentActivity with the new order
 * id and the price forwarded from the starting Intent.
 */
package com.lorroto.personal.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.result.InsuranceDataResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class InsuranceDataActivity extends BaseActivity {

    private ImageButton backbtn;
    private Button surebtn;

    private RadioGroup radioGroup;
    private RadioButton rbtn_man;
    private RadioButton rbtn_woman;
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_nums;

    /**
     * 0 means no choice yet, 1 the male button and 2 the female button; it is sent as a decimal
     * string.
     */
    private int sex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurancedata);
        backbtn = (ImageButton) findViewById(R.id.insurancedata_back);
        surebtn = (Button) findViewById(R.id.insurancedata_sure);
        radioGroup = (RadioGroup) findViewById(R.id.insurancedata_sex);
        rbtn_man = (RadioButton) findViewById(R.id.insurancedata_male);
        rbtn_woman = (RadioButton) findViewById(R.id.insurancedata_female);
        ed_name = (EditText) findViewById(R.id.insurancedata_name);
        ed_phone = (EditText) findViewById(R.id.insurancedata_tel);
        ed_nums = (EditText) findViewById(R.id.insurancedata_IDnum);

        // Both buttons share one kind of handler, MyClick, which tells them apart by view id.
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
    }

    private void getrequest(){
        Map<String,String> params = new HashMap<>();

        // goods_id, sign and later price are read as string extras from the starting Intent; a
        // missing extra puts null into the map.
        params.put("goods_id",getIntent().getStringExtra("goods_id"));
        params.put("sign",getIntent().getStringExtra("sign"));
        params.put("member_id",getParam("id",0) + "");
        // Fields are trimmed here just as in validation, so surrounding spaces never reach the
        // server.
        params.put("real_name",ed_name.getText().toString().trim());
        params.put("sex",sex + "");
        params.put("phone",ed_phone.getText().toString().trim());
        params.put("idcard_no",ed_nums.getText().toString().trim());

        VolleyRequestUtil.RequestPost(context, "https://api.shop.example/Api/order/add_insurance_order", "tag",
                params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        InsuranceDataResult insuranceDataResult = new Gson().fromJson(result, InsuranceDataResult.class);
                        // Any other code is ignored without a message. This screen is not
                        // finished, so it stays under the payment screen.
                        if (insuranceDataResult.getCode().equals("200")){
                            Intent intent = new Intent(InsuranceDataActivity.this,InsurancePaymentActivity.class);
                            intent.putExtra("order_id",insuranceDataResult.getData().getId());
                            intent.putExtra("price",getIntent().getStringExtra("price"));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.insurancedata_back){
                AppManagerUtil.instance().finishActivity(InsuranceDataActivity.this);

            }

            if (v.getId() == R.id.insurancedata_sure){

                // Checks stop at the first failing field; phone and ID number are only tested for
                // emptiness, not format.
                if (ed_name.getText().toString().trim().equals("")){
                    MethodUtil.showToast("请填写姓名",context);
                }else if (sex == 0){
                    MethodUtil.showToast("请选择性别",context);
                }else if(ed_phone.getText().toString().trim().equals("")){
                    MethodUtil.showToast("请填写您的手机号码",context);
                }else if (ed_nums.getText().toString().trim().equals("")){
                    MethodUtil.showToast("请填写您的身份证号码",context);
                }else {
                    getrequest();
                }


            }
        }
    }

    private class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Matching against the two buttons' ids leaves sex unchanged for any other checked id,
            // such as -1 when the group is cleared.
            if (rbtn_man.getId() == checkedId) {
                sex = 1;
            }else if (rbtn_woman.getId() == checkedId){
                sex = 2;
            }
        }


    }
}
