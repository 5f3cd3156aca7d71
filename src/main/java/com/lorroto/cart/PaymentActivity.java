/*
 * Lets the user pay for an order created earlier, reading order_id, price and type from the intent
 * and showing the price. Three check boxes act as a single choice recorded in map under keys 1, 2
 * and 3, and on submit index takes the first true key. Key 1 opens a PassWordDialog whose
 * callback, password, posts an encrypted balance payment to an endpoint chosen by type. Keys 2 and
 * 3 fetch payment data from pay_config and hand it to the WeChat or Alipay SDK. A successful
 * balance or Alipay payment closes the order screens through AppManagerUtil.
 */
package com.lorroto.cart;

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
import com.lorroto.personal.shopwallet.ShopBuyCreditsActivity;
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

/**
 * 选择支付方式的Activity
 */

public class PaymentActivity extends BaseActivity implements PassWordDialog.PasswordListener {
    private Button surebtn;
    private ImageButton backbtn;
    private TextView textView;
    private String price,order_id;
    private CheckBox balancelayout, weixinlayout, zhifubaolayout;//余额支付按钮，微信支付按钮，支付宝支付按钮

    /**
     * Keys 1, 2 and 3 stand for balance, WeChat and Alipay; MyChange keeps at most one value true.
     */
    private Map<Integer, Boolean> map;//存放支付方式的集合
    private String password;
    /**
     * Set to wxpay or alipay on submit and sent to pay_config; it is not set for balance payment.
     */
    private String payment;
    /**
     * The pay_config reply handler reads it when the reply arrives to choose between the Alipay
     * and WeChat branches.
     */
    private int index = 0;//判断选择哪一种支付方式
    /**
     * The order source from the intent, 0 when absent; it selects both the balance endpoint and
     * the type string sent to pay_config.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        backbtn = (ImageButton) findViewById(R.id.payment_back);
        textView = (TextView) findViewById(R.id.payment_int);
        surebtn = (Button) findViewById(R.id.payment_sure);
        balancelayout = (CheckBox) findViewById(R.id.payment_balance);
        weixinlayout = (CheckBox) findViewById(R.id.payment_weixin);
        zhifubaolayout = (CheckBox) findViewById(R.id.payment_zhifubao);
        backbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());

        // The default box is checked before the listeners are attached, so no callback fires and
        // map has to be seeded by hand to match.
        balancelayout.setChecked(true);//默认选择余额支付
        map = new HashMap<Integer, Boolean>();
        map.put(1, true);
        map.put(2, false);
        map.put(3, false);
        balancelayout.setOnCheckedChangeListener(new MyChange());
        weixinlayout.setOnCheckedChangeListener(new MyChange());
        zhifubaolayout.setOnCheckedChangeListener(new MyChange());

        // Both extras are read as Strings, so the sender must put them as Strings; price is shown
        // with the 元 suffix.
        order_id=getIntent().getStringExtra("order_id");
        price=getIntent().getStringExtra("price");
        type=getIntent().getIntExtra("type",0);
        textView.setText(price + "元");

    }

    @Override
    public void password(String password) {
        this.password=password;
        if(type==0){//普通兑换或者立即购买余额支付
            getrequest("https://app.shop.example/Api/order/account_pay");
        }else if(type==1){//天元宝兑换余额支付
            getrequest("https://app.shop.example/Api/order/point_account_pay");
        }else if(type==2){//体验币兑换余额支付
            getrequest("https://app.shop.example/Api/order/coins_account_pay");

        }else if(type==3){
            getrequest("https://app.shop.example/Api/order/reserve_account_pay");
        }else {
            getrequest("https://app.shop.example/Api/order/rank_account_pay");
        }
    }

    private void getrequest(String path) {
        //余额支付
        OrderParam orderParam=new OrderParam();
        orderParam.setMember_id(getParam("id",0)+"");
        orderParam.setOrder_id(order_id);
        // The password is sent only after MethodUtil.getMD5String, and only inside the encrypted
        // payload.
        orderParam.setPaypassword(MethodUtil.getMD5String(password));
        //得到json字符串的业务数据
        String rawJson = new Gson().toJson(orderParam);
        //按117个字符分段加密
        ArrayList<String> strings=new ArrayList<String>();
        // one and two bound the current chunk. For a 250-character JSON the chunks are 0–117,
        // 117–234 and 234–250: on the third pass two is clamped to 250, so substring cannot run
        // past the end.
        int one=0;
        int two=117;
        while(rawJson.length()>one){
            if(rawJson.length()<=two){
                two=rawJson.length();
            }
            String substring = rawJson.substring(one, two);

            //加密
            try {
                // Each chunk is reversed and encrypted on its own, and the results keep chunk
                // order in the list. A chunk whose encryption throws is skipped, which leaves a
                // shorter array.
                strings.add(RASUtil.myEncrypted(RASUtil. Reversal(substring)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            one=one+117;
            two=two+117;
        }
        //传输服务端用集合
        String json = new Gson().toJson(strings);
        Map<String,String> params=new HashMap<String,String>();
        params.put("param",json);
        VolleyRequestUtil.RequestPost(context, path, "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult=new Gson().fromJson(result,CodeResult.class);
                // On code 200 the purchase-flow screens are closed by class, then this one. The
                // server message is shown whether or not the code was 200.
                if(codeResult.getCode()==200){
                    AppManagerUtil.instance().finishActivity(OrderSureActivity.class);
                    AppManagerUtil.instance().finishActivity(CartSureOrderActivity.class);
                    AppManagerUtil.instance().finishActivity(ShopBuyCreditsActivity.class);
                    AppManagerUtil.instance().finishActivity(PaymentActivity.this);
                }
                    MethodUtil.showToast(codeResult.getMsg(),context);
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }
        });


    }
    /**
     * 微信或者支付宝支付网络请求
     * @param type
     */
    private void getrequestOtherPayment(String type) {

        // These fields go out as plain form values, not through the encrypted param used for
        // balance payment. The type argument shadows the type field and carries the order kind
        // string chosen in onClick.
        Map<String,String> params=new HashMap<String,String>();//业务数据
            params.put("member_id",getParam("id",0)+"");// 用户id
            params.put("order_id",order_id);//订单id
                 params.put("payment",payment);//支付类型,alipay=支付宝，wxpay=微信
                 params.put("type",type);

        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/order/pay_config", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // index can only be 2 or 3 here, because onClick calls this method only when
                // neither 0 nor 1 was selected.
                if(index==3){//支付宝
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if(jsonObject.getString("code").equals("200")){
                                // For Alipay, data is read as a string and passed unchanged to
                                // PayTask.payV2.
                                final String orderInfo = jsonObject.getString("data");
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(PaymentActivity.this);
                                        // payV2 returns its result map directly, so it runs on the
                                        // new thread started below. The map is posted to mHandler
                                        // with what 1 so that it is handled on the main thread.
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };

                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                        }else {
                            MethodUtil.showToast(jsonObject.getString("msg"),context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(index==2){//微信支付
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if(jsonObject.getString("code").equals("200")){
                                // For WeChat, data is an object whose appid, partnerid, prepayid,
                                // package, noncestr, timestamp and sign fields are copied
                                // one-to-one into PayReq. A missing field throws JSONException,
                                // which is only printed, so nothing is sent.
                                JSONObject orderInfo = jsonObject.getJSONObject("data");

                                final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                                // The app id is registered before sendReq. This method ignores
                                // sendReq's return value and does not itself receive the payment
                                // outcome.
                                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                                final PayReq request = new PayReq();
                                request.appId = orderInfo.getString("appid");
                                request.partnerId = orderInfo.getString("partnerid");
                                request.prepayId= orderInfo.getString("prepayid");
                                request.packageValue = orderInfo.getString("package");
                                request.nonceStr= orderInfo.getString("noncestr");
                                request.timeStamp= orderInfo.getString("timestamp");
                                request.sign= orderInfo.getString("sign");
                                msgApi.sendReq(request);
                        }else {
                            MethodUtil.showToast(jsonObject.getString("msg"),context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });

    }
    /**
     * A Handler built with no Looper binds to the creating thread. The activity is constructed on
     * the main thread, so handleMessage can touch views and finish screens. Only what 1, the
     * Alipay result, is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        MethodUtil.showToast("支付成功",context);
                        AppManagerUtil.instance().finishActivity(OrderSureActivity.class);
                        AppManagerUtil.instance().finishActivity(CartSureOrderActivity.class);
                        AppManagerUtil.instance().finishActivity(ShopBuyCreditsActivity.class);
                        AppManagerUtil.instance().finishActivity(PaymentActivity.this);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MethodUtil.showToast("支付结果确认中",context);

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            MethodUtil.showToast("支付取消",context);

                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            MethodUtil.showToast("网络异常",context);

                        }else if (TextUtils.equals(resultStatus, "5000")) {
                            MethodUtil.showToast("重复请求",context);

                        } else {
                            // 其他值就可以判断为支付失败
                            MethodUtil.showToast("支付失败",context);

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Makes the three boxes behave like one choice. Checking one unchecks the others, and each
     * uncheck re-enters this listener with isChecked false, which clears its key. Example: with
     * balance checked, tapping WeChat unchecks balance, so map becomes {1:false, 2:true, 3:false}.
     * Alipay was already unchecked, so setChecked(false) on it makes no callback. Tapping the
     * checked box again leaves all three keys false.
     */
    private class MyChange implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.payment_balance) {
                    weixinlayout.setChecked(false);
                    zhifubaolayout.setChecked(false);
                    map.put(1, true);
                }
                if (buttonView.getId() == R.id.payment_weixin) {
                    balancelayout.setChecked(false);
                    zhifubaolayout.setChecked(false);
                    map.put(2, true);
                }
                if (buttonView.getId() == R.id.payment_zhifubao) {
                    weixinlayout.setChecked(false);
                    balancelayout.setChecked(false);
                    map.put(3, true);
                }

            } else {
                if (buttonView.getId() == R.id.payment_balance) {
                    map.put(1, false);
                }
                if (buttonView.getId() == R.id.payment_weixin) {
                    map.put(2, false);
                }
                if (buttonView.getId() == R.id.payment_zhifubao) {
                    map.put(3, false);
                }

            }

        }
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.payment_back) {
                AppManagerUtil.instance().finishActivity(PaymentActivity.this);
            }
            if (v.getId() == R.id.payment_sure) {
                // Keys are tested in the order 1, 2, 3. When all are false, index is left as it
                // was; before any earlier submit it is 0, which triggers the toast below.
                if (map.get(1)) {

                    index = 1;
                } else if (map.get(2)) {
                    index = 2;
                    payment="wxpay";

                } else if (map.get(3)) {
                    index = 3;
                    payment="alipay";
                }

                if (index == 0) {
                    MethodUtil.showToast("请先选择付款方式",context);
                } else {
                    if(index==1){
                        // setPasswordListener registers this activity, whose password method sends
                        // the balance payment; no request is sent from here directly.
                        PassWordDialog passWordDialog=new PassWordDialog(PaymentActivity.this);
                        passWordDialog.setPasswordListener(PaymentActivity.this);
                    }else {
                            // Types 1 and 2 both send exchange, 3 sends point, and any other value
                            // sends rank.
                            if(type==0){//普通兑换微信支付宝支付
                                getrequestOtherPayment("order");
                            }else if(type==1){//天元宝兑换微信支付宝支付
                                getrequestOtherPayment("exchange");
                            }else if(type==2){//体验币兑换微信支付宝支付
                                getrequestOtherPayment("exchange");

                            }else if(type==3){
                                getrequestOtherPayment("point");
                            }else {
                                getrequestOtherPayment("rank");
                            }


                    }

                }
            }
        }
    }
}
