/*
 * Lets the user choose one of four payment methods for an insurance order and then pays it. The
 * four check boxes act as a single-choice group whose state is copied into a map, and the confirm
 * button reads that map to set index. The two in-app methods ask for a pay password through a
 * dialog, and its callback sends an encrypted, chunked request. The two external methods fetch
 * order data from the server and pass it to the Alipay SDK on a worker thread or to the WeChat
 * SDK. A 200 reply on the in-app path, or Alipay status "9000", closes this screen and
 * InsuranceDataActivity.
 */
package com.lorroto.personal.mywallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.cart.PayResult;
import com.lorroto.personal.mywallet.result.InsuranceceOrderParam;
import com.lorroto.start.CodeResult;
import com.lorroto.widget.dialog_passwords.PassWordDialog;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurancePaymentActivity extends BaseActivity implements PassWordDialog.PasswordListener {
    private Button surebtn;
    private TextView textView;
    private ImageButton backbtn;
    private CheckBox balancelayout, weixinlayout, zhifubaolayout, insurancelayout;
    /**
     * Selection state keyed 1 to 4 for the insurancelayout, balancelayout, weixinlayout and
     * zhifubaolayout boxes. At most one key is true, and the MyChange listener keeps it that way.
     */
    private Map<Integer, Boolean> map;
    /**
     * Chosen method as the matching map key, or 0 when none is chosen. The confirm click sets it,
     * and getrequest and the pay_config response handler read it later. The response branches on
     * whatever value it holds when the reply arrives.
     */
    private int index = 0;
    private String order_id;
    /**
     * The confirm click sets payment only for keys 3 and 4. password holds the plain text from the
     * dialog until getrequest hashes it.
     */
    private String payment, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurancepayment);
        backbtn = (ImageButton) findViewById(R.id.insurancepayment_back);
        textView = (TextView) findViewById(R.id.insurancepayment_int);
        surebtn = (Button) findViewById(R.id.insurancepayment_sure);
        balancelayout = (CheckBox) findViewById(R.id.insurancepayment_balance);
        weixinlayout = (CheckBox) findViewById(R.id.insurancepayment_weixin);
        zhifubaolayout = (CheckBox) findViewById(R.id.insurancepayment_zhifubao);
        insurancelayout = (CheckBox) findViewById(R.id.insurancepayment_insuranceint);
        // The extra is read as an int and turned into text, so a missing extra becomes "0".
        order_id = getIntent().getIntExtra("order_id", 0) + "";
        textView.setText(getIntent().getStringExtra("price") + "元");
        // Checked before any listener is attached, so no callback fires, and the map below is
        // filled by hand to match it.
        insurancelayout.setChecked(true);
        map = new HashMap<Integer, Boolean>();
        map.put(1, true);
        map.put(2, false);
        map.put(3, false);
        map.put(4, false);
        insurancelayout.setOnCheckedChangeListener(new MyChange());
        balancelayout.setOnCheckedChangeListener(new MyChange());
        weixinlayout.setOnCheckedChangeListener(new MyChange());
        zhifubaolayout.setOnCheckedChangeListener(new MyChange());
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
    }

    @Override
    public void password(String str) {
        password = str;
        getrequest();
    }

    /**
     * Keeps the boxes mutually exclusive. Checking one box unchecks the other three. Each of those
     * setChecked(false) calls changes a checked box and so re-enters this listener with isChecked
     * false, which clears that box's map entry. If the user unchecks the selected box, every entry
     * ends up false and the confirm click sees index 0.
     */
    private class MyChange implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.insurancepayment_insuranceint) {
                    balancelayout.setChecked(false);
                    weixinlayout.setChecked(false);
                    zhifubaolayout.setChecked(false);
                    map.put(1, true);
                }
                if (buttonView.getId() == R.id.insurancepayment_balance) {
                    insurancelayout.setChecked(false);
                    weixinlayout.setChecked(false);
                    zhifubaolayout.setChecked(false);
                    map.put(2, true);
                }
                if (buttonView.getId() == R.id.insurancepayment_weixin) {
                    insurancelayout.setChecked(false);
                    balancelayout.setChecked(false);
                    zhifubaolayout.setChecked(false);
                    map.put(3, true);
                }
                if (buttonView.getId() == R.id.insurancepayment_zhifubao) {
                    insurancelayout.setChecked(false);
                    weixinlayout.setChecked(false);
                    balancelayout.setChecked(false);
                    map.put(4, true);
                }
            } else {
                if (buttonView.getId() == R.id.insurancepayment_insuranceint) {
                    map.put(1, false);
                }
                if (buttonView.getId() == R.id.insurancepayment_balance) {
                    map.put(2, false);
                }
                if (buttonView.getId() == R.id.insurancepayment_weixin) {
                    map.put(3, false);
                }
                if (buttonView.getId() == R.id.insurancepayment_zhifubao) {
                    map.put(4, false);
                }
            }

        }

    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.insurancepayment_back) {
                AppManagerUtil.instance().finishActivity(InsurancePaymentActivity.this);
            }
            if (v.getId() == R.id.insurancepayment_sure) {
                // Reset first so a choice left over from an earlier click cannot carry over. Keys
                // are tested from 1 to 4, so the lowest true key wins.
                index = 0;
                if (map.get(1)) {
                    index = 1;
                } else if (map.get(2)) {
                    index = 2;
                } else if (map.get(3)) {
                    index = 3;
                    payment = "wxpay";
                } else if (map.get(4)) {
                    index = 4;
                    payment = "alipay";
                }
                if (index == 0) {
                    MethodUtil.showToast("请先选择付款方式", context);
                } else if (index == 1 || index == 2) {
                    // Only builds the dialog and registers this activity as its listener. Payment
                    // continues in password() once the user enters the password.
                    PassWordDialog passwordDialog = new PassWordDialog(InsurancePaymentActivity.this);
                    passwordDialog.setPasswordListener(InsurancePaymentActivity.this);
                } else {
                    getrequestOtherPayment();
                }

            }

        }

    }

    /**
     * Pays from an in-app account. It fills the order param and maps index 1 to payment code "5"
     * and index 2 to "1". It hashes the password with MD5, serializes the param to JSON and
     * encrypts it piece by piece. The JSON array of encrypted pieces is posted as the single
     * "param" form field.
     */
    private void getrequest() {
        InsuranceceOrderParam insuranceceOrderParam = new InsuranceceOrderParam();
        insuranceceOrderParam.setMember_id(getParam("id", 0) + "");
        insuranceceOrderParam.setOrder_id(order_id);
        insuranceceOrderParam.setPaypassword(MethodUtil.getMD5String(password));
        if (index == 1) {
            insuranceceOrderParam.setPayment("5");
        } else if (index == 2) {
            insuranceceOrderParam.setPayment("1");
        }
        Gson gson = new Gson();
        String rawJson = gson.toJson(insuranceceOrderParam);
        // Encrypt the JSON in chunks of 117 characters
        int num = 0;
        int quo = 117;
        String temp;
        ArrayList<String> strings = new ArrayList();
        // num is the start of a chunk and quo its end; both advance by 117, and quo is clamped to
        // the length for the last chunk. For a 250-character string the steps are
        // substring(0,117), then substring(117,234), then quo 351 is clamped to 250 giving
        // substring(234,250). num then becomes 351 and the loop stops. Each piece goes through
        // RASUtil.Reversal and then RASUtil.myEncrypted.
        while (!(rawJson.length() <= num)) {
            if (rawJson.length() <= quo) {
                quo = rawJson.length();
            }
            temp = rawJson.substring(num, quo);
            try {
                strings.add(RASUtil.myEncrypted(RASUtil.Reversal(temp)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            num = num + 117;
            quo = quo + 117;
        }

        String json = new Gson().toJson(strings);
        // This local map hides the selection field of the same name and only carries the form
        // data.
        Map<String, String> map = new HashMap<>();
        map.put("param", json);
        VolleyRequestUtil.RequestPost(context, "https://api.example/Api/order/insurance_account_pay", "tag", map, new VolleyListenerInterface
                (VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                Gson gson = new Gson();
                CodeResult codeResult = gson.fromJson(result, CodeResult.class);
                // Only code 200 closes the two screens; the server message is shown either way.
                if (codeResult.getCode() == 200) {
                    AppManagerUtil.instance().finishActivity(InsuranceDataActivity.class);
                    AppManagerUtil.instance().finishActivity(InsurancePaymentActivity.this);
                }
                MethodUtil.showToast(codeResult.getMsg(), context);

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });

    }

    /**
     * Asks the server for payment data for this order. It sends the member id, the order id, the
     * payment string chosen in the click and type "insurance". The reply is handled as Alipay when
     * index is 4 and as WeChat when index is 3.
     */
    private void getrequestOtherPayment() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", getParam("id", 0) + "");
        map.put("order_id", order_id);
        map.put("payment", payment);
        map.put("type", "insurance");
        VolleyRequestUtil.RequestPost(context, "http://api.example/Api/order/pay_config", "tag", map, new VolleyListenerInterface
                (VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {

                if (index == 4) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // org.json getString returns the code as text even when it is sent as a
                        // number, so the comparison with "200" matches either form.
                        if (jsonObject.getString("code").equals("200")) {
                            // The "data" string is handed to payV2 unchanged.
                            final String orderInfo = jsonObject.getString("data");   // 订单信息
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(InsurancePaymentActivity.this);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    // payV2 runs on this worker thread, so its result map is
                                    // posted to mHandler with what 1. The toasts and closing
                                    // screens then run on the main thread.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MethodUtil.showToast(jsonObject.getString("msg"), context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (index == 3) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getString("code").equals("200")) {
                            // All seven fields are copied into the PayReq. If any field is absent,
                            // getString throws a JSONException, which the catch below swallows, so
                            // sendReq is never reached.
                            JSONObject orderInfo = jsonObject.getJSONObject("data");   // 订单信息
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                            msgApi.registerApp("YOUR_WECHAT_APP_ID");

                            PayReq request = new PayReq();
                            request.appId = orderInfo.getString("appid");
                            request.partnerId = orderInfo.getString("partnerid");
                            request.prepayId = orderInfo.getString("prepayid");
                            request.packageValue = orderInfo.getString("package");
                            request.nonceStr = orderInfo.getString("noncestr");
                            request.timeStamp = orderInfo.getString("timestamp");
                            request.sign = orderInfo.getString("sign");
                            msgApi.sendReq(request);
                        } else {
                            MethodUtil.showToast(jsonObject.getString("msg"), context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so handleMessage runs there. Only what 1 is handled. Each listed status
     * shows its own toast, and any other status falls to the generic failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    MethodUtil.showToast("支付成功", context);
                    AppManagerUtil.instance().finishActivity(InsuranceDataActivity.class);
                    AppManagerUtil.instance().finishActivity(InsurancePaymentActivity.this);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    MethodUtil.showToast("支付结果确认中", context);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    MethodUtil.showToast("支付取消", context);
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    MethodUtil.showToast("网络异常", context);
                } else if (TextUtils.equals(resultStatus, "5000")) {
                    MethodUtil.showToast("重复请求", context);
                } else {
                    MethodUtil.showToast("支付失败", context);
                }
            }
        }
    };
}
