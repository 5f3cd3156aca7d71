/*
 * Shows a confirmation screen for one order and submits it. The int extra "type" picks the source:
 * 0 reads a BuyNowResult plus a "goods" string, and any other value reads a
 * ConversionDetailsResult; inView fills the product views once. Each onResume re-fetches the
 * user's default address into address_id, which the submit button requires before getrequestOrder
 * posts to one of three order endpoints. A successful order opens PaymentActivity with order_id,
 * price and the same type.
 */
package com.lorroto.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.RASUtil;
import com.lorroto.home.conversionarea.ConversionDetailsResult;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单的Activity
 */

public class OrderSureActivity extends BaseActivity {
    private Button surebtn;
    private TextView adresstext,teltext,nickname,yunfeitext;
    private ImageView shopimg;
    private ImageButton backbtn,nextbtn;
    private TextView goodsname,goodsguige,goodsprice,goodsnum;//商品名称，规格，价格，数量
    private BuyNowResult buyNowResult; //接收立即购买的对象
    private ConversionDetailsResult conversionDetailsResult;//接收兑换的Bean；
    /**
     * address_id stays null until a default-address reply with code "200" arrives, and the submit
     * click checks it. goods is filled only when type is 0 and goods_id only for other types,
     * matching the fields each order endpoint reads.
     */
    private String address_id=null,goods,goods_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersure);
        surebtn=(Button)findViewById(R.id.ordersure_sure);//提交订单
        shopimg=(ImageView)findViewById(R.id.ordersure_goodsimg);//商品图片
        backbtn=(ImageButton)findViewById(R.id.ordersure_back);//返回按钮
        nextbtn=(ImageButton)findViewById(R.id.ordersure_next);//地址跳转按钮
        nickname=(TextView)findViewById(R.id.ordersure_nickname);//用户名
        teltext=(TextView)findViewById(R.id.ordersure_tel);//手机号
        adresstext=(TextView)findViewById(R.id.ordersure_adress);//默认地址
        yunfeitext=(TextView)findViewById(R.id.ordersure_yunfeitext);//运费
        goodsname=(TextView)findViewById(R.id.ordersure_goodsname);//商品名
        goodsguige=(TextView)findViewById(R.id.ordersure_guige);//商品规格
        goodsprice=(TextView)findViewById(R.id.ordersure_price);//商品单价
        goodsnum=(TextView)findViewById(R.id.ordersure_num);//商品数量
        inView();
    }
    private void inView() {
        // Every non-zero type is read as a redemption item. Only the first shop group and its
        // first item are shown, so the BuyNowResult must hold at least one of each, or get(0)
        // throws.
        if(getIntent().getIntExtra("type",0)==0){//普通商品兑换或者立即购买
            buyNowResult=(BuyNowResult)getIntent().getSerializableExtra("info");
            yunfeitext.setText(buyNowResult.getData().getGoods().get(0).getShipping_fee()+"元");
            goodsname.setText(buyNowResult.getData().getGoods().get(0).getGoods().get(0).getGoods_name());
            goodsguige.setText(buyNowResult.getData().getGoods().get(0).getGoods().get(0).getGoods_spec());
            goodsprice.setText(buyNowResult.getData().getGoods().get(0).getGoods().get(0).getGoods_price()+"元");
            goodsnum.setText("x"+buyNowResult.getData().getGoods().get(0).getGoods().get(0).getNums());
            // The buy-now thumb is appended to the upload image base path, while a redemption
            // item's thumb path is passed as is.
            VolleyRequestUtil.getImg(context,"http://app.shop.example/uploads/image/"+buyNowResult.getData().getGoods().get(0).getGoods().get(0).getThumb(),shopimg);

            // The goods string is not parsed here; it is forwarded unchanged as the goods field of
            // the order request.
            goods=getIntent().getStringExtra("goods");
        }else { //商品兑换
            conversionDetailsResult=(ConversionDetailsResult)getIntent().getSerializableExtra("info");
                yunfeitext.setText(conversionDetailsResult.getData().getShipping_fee()+"元");
            goodsname.setText(conversionDetailsResult.getData().getGoods_name());
            goodsguige.setText(conversionDetailsResult.getData().getIntro());
            // No quantity is set for redemption items, so goodsnum keeps whatever text the layout
            // gives it.
            if(getIntent().getIntExtra("type",0)==1){
                goodsprice.setText(conversionDetailsResult.getData().getPrice()+"天元宝");
            }else {
                goodsprice.setText(conversionDetailsResult.getData().getPrice()+"体验币");
            }

            VolleyRequestUtil.getImg(context,conversionDetailsResult.getData().getThumb_path(),shopimg);
            // Concatenating with "" turns the numeric id into text, e.g. 57 becomes "57", because
            // the params map holds only Strings.
            goods_id=conversionDetailsResult.getData().getId()+"";

        }
        backbtn.setOnClickListener(new MyClick());
        nextbtn.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the address request here rather than in onCreate repeats it whenever the screen
        // returns to the foreground, e.g. after the address screen opened by nextbtn, so a newly
        // chosen default is shown.
        getrequest();
    }

    /**
    获取默认地址
     */

    private void getrequest() {
        //确认订单页面获取默认地址的网络请求
        UseridParam param=new UseridParam();
        param.setMember_id(getParam("id",0)+"");

        //得到json字符串的业务数据
        String rawJson = new Gson().toJson(param);
        ArrayList<String> strings=new ArrayList<String>();

        //加密
        try {
            // The whole JSON goes through RASUtil.Reversal and then RASUtil.myEncrypted as one
            // piece, unlike the payment request, which encrypts 117-character chunks. If either
            // call throws, the exception is only printed and the list stays empty, so Gson writes
            // [] and the request is still sent.
            strings.add(RASUtil.myEncrypted(RASUtil. Reversal(rawJson)));

        } catch (Exception e) {
            e.printStackTrace();

        }
        //传输服务端用集合
        String json = new Gson().toJson(strings);

        Map<String,String> params=new HashMap<String,String>();
        params.put("param",json);
        VolleyRequestUtil.RequestPost(context, "http://app.shop.example/Api/address/defaults", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                DefaultsAdressResult defaultsAdressResult = new Gson().fromJson(result, DefaultsAdressResult.class);
                // code is compared as a String here; any other code leaves the views and
                // address_id unchanged and shows no message.
                if (defaultsAdressResult.getCode().equals("200")) {//请求成功
                    nickname.setText(defaultsAdressResult.getData().getContact_name());
                    teltext.setText(defaultsAdressResult.getData().getContact_tel());//手机号
                    adresstext.setText(defaultsAdressResult.getData().getProvince_name()+defaultsAdressResult.getData().getCity_name()+defaultsAdressResult.getData().getArea_name()+defaultsAdressResult.getData().getAddress());
                    address_id=defaultsAdressResult.getData().getId()+"";
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server errors only show a toast; address_id keeps its previous value,
                // which may still be null.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }
        });

    }

    /**
     *生成订单
     */
    private void getrequestOrder() {
        Map<String,String> params=new HashMap<String,String>();//业务数据
        String path;
        // These order params are posted as plain form fields, not encrypted. Type 0 sends the
        // goods string, while 1 and every other value send goods_id; each also sends the member id
        // and address_id.
        if(getIntent().getIntExtra("type",0)==0){
            path="http://app.shop.example/Api/order/add_to_order";

                params.put("member_id",getParam("id",0)+"");// 用户id
                params.put("goods",goods);// 商品信息
                params.put("address_id",address_id);//收货地址id
        }else if(getIntent().getIntExtra("type",0)==1){
            path="http://app.shop.example/Api/order/add_point_order";
            params.put("member_id",getParam("id",0)+"");// 用户id
            params.put("goods_id",goods_id);// 商品id
            params.put("address_id",address_id);//收货地址id
        }else {
            path="http://app.shop.example/Api/order/add_coins_order";
            params.put("member_id",getParam("id",0)+"");// 用户id
            params.put("goods_id",goods_id);// 商品id
            params.put("address_id",address_id);//收货地址id
        }
        VolleyRequestUtil.RequestPost(context, path, "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The reply is parsed by the same type value, because buy-now and redemption order
                // replies map to different classes.
                if(getIntent().getIntExtra("type",0)==0){//普通订单的返回code
                    BuyNowOrderReault buyNowOrderReault = new Gson().fromJson(result, BuyNowOrderReault.class);
                    if(buyNowOrderReault.getCode()==200){

                        Intent intent=new Intent(OrderSureActivity.this,PaymentActivity.class);
                        // The amount comes from the server's order_amount and is made a String,
                        // since PaymentActivity reads price with getStringExtra.
                        intent.putExtra("order_id",buyNowOrderReault.getData().getOrder_id().toString());
                        intent.putExtra("price",buyNowOrderReault.getData().getOrder_amount()+"");
                        intent.putExtra("type",getIntent().getIntExtra("type",0));
                        startActivity(intent);
                    }else {
                        MethodUtil.showToast(buyNowOrderReault.getMsg(),context);
                    }
                }else {
                    OrderResult orderResult = new Gson().fromJson(result, OrderResult.class);
                    if(orderResult.getCode()==200){
                        Intent intent=new Intent(OrderSureActivity.this,PaymentActivity.class);
                        // For redemption orders the price passed on is the item's shipping fee,
                        // not its point price.
                        intent.putExtra("order_id",orderResult.getData().getId());
                        intent.putExtra("price",conversionDetailsResult.getData().getShipping_fee());
                        intent.putExtra("type",getIntent().getIntExtra("type",0));
                        startActivity(intent);
                    }else {
                        MethodUtil.showToast(orderResult.getMsg(),context);
                    }

                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context),context);
            }
        });

    }
    /**
     * The three ids are checked independently, so only the branch matching the clicked view runs.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ordersure_back) {//返回按钮
                // Back closes this screen through AppManagerUtil, the same helper PaymentActivity
                // uses to close it after a successful payment.
                AppManagerUtil.instance().finishActivity(OrderSureActivity.this);
            }
            if (v.getId() == R.id.ordersure_next) {//地址跳转
                startActivity(AdressManageActivity.class);
            }
            if(v.getId()==R.id.ordersure_sure){
                //生成订单
                if(address_id!=null){
                    getrequestOrder();
                }else {
                    MethodUtil.showToast("请先填写收货地址",context);
                }

            }
        }
    }
}
