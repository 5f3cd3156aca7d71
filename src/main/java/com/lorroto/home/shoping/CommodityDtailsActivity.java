/*
 * Shows one product's detail screen and lets the user favourite it, add it to the cart, buy it now
 * or chat with its shop. onCreate reads type, commodity_id and shop_userid from the launching
 * Intent, binds views, then posts a request for the product info. The success callback parses the
 * reply into detailsResult, builds a three-page ViewPager from it and only then calls inView to
 * set the click listeners and tab strip, so every button handler relies on detailsResult already
 * being set. The fragments report the chosen quantity and spec through parameter(), and those two
 * fields feed the add-to-cart and buy-now requests. Buy-now turns a one-item list into JSON, posts
 * it for order confirmation and hands the reply to OrderSureActivity.
 */
package com.lorroto.home.shoping;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hyphenate.chat.EMMessage;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.cart.BuyNowResult;
import com.lorroto.cart.OrderSureActivity;
import com.lorroto.cart.SuerOrderParam;
import com.lorroto.message.MessageActivity;
import com.lorroto.personal.myshop.CommoidtyDetailsResult;
import com.lorroto.start.CodeResult;
import com.lorroto.start.RegisterActivity;
import com.lorroto.widget.PagerSlidingTabStrip;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pages' callback target: parameter() takes the chosen quantity and spec, and more()
 * switches the visible page.
 */
public class CommodityDtailsActivity extends BaseActivity implements CommodityDtailsFragment.detailsLister, CommodityDtailsFragment.CheckMoreLister {

    private ImageButton collect, backbtn, message;
    private Button addcart, surebtn;
    private LinearLayout layout;
    /**
     * Mirrors the favourite icon. It is set from the server's is_collection in inView and flipped
     * after each successful collection request.
     */
    private boolean iscollect;
    private ViewPager viewpager;
    private PagerSlidingTabStrip strip;
    /**
     * num and property hold the last values sent through parameter(). Until a fragment calls it
     * they stay 0 and null, and are sent as such.
     */
    private int num;
    private String property;
    private CommoidtyDetailsResult detailsResult;
    private String commodity_id;
    /**
     * Comes from the "type" extra with a default of 0. A value of 2 hides the bottom bar, and the
     * value is also passed to every page fragment.
     */
    private int type;
    private String shop_userid;
    /**
     * One-element JSON array built on the buy tap. It is used as the order_confirm parameter and
     * is also passed on as an Intent extra.
     */
    private String goods;
    private Infos shiInfo;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commoditydetails);
        type = getIntent().getIntExtra("type", 0);
        // Integer extras become strings by appending "", so a missing extra gives "0".
        commodity_id = getIntent().getIntExtra("commodity_id", 0) + "";
        shop_userid = (getIntent().getIntExtra("shop_userid", 0) + "");
        // Views must be bound before the request starts, because its success callback uses
        // viewpager, strip and the buttons.
        inId();
        getrequestdetails();
    }

    private void inId() {
        collect = (ImageButton) findViewById(R.id.commoditydetails_shoucang);
        backbtn = (ImageButton) findViewById(R.id.commoditydetails_back);
        message = (ImageButton) findViewById(R.id.commoditydetails_xiaoxi);
        addcart = (Button) findViewById(R.id.commoditydetails_jrgwc);
        surebtn = (Button) findViewById(R.id.commoditydetails_goumai);
        layout = (LinearLayout) findViewById(R.id.commoditydetails_bottom);
        viewpager = (ViewPager) findViewById(R.id.commoditydetails_pager);
        strip = (PagerSlidingTabStrip) findViewById(R.id.commoditydetails_tabstrip);
    }

    /**
     * Reads detailsResult, so it is called only from the details success callback.
     */
    private void inView() {
        if (type == 2) {
            layout.setVisibility(View.GONE);
        }
        // An is_collection of 0 means the product is not favourited. Any other value is treated as
        // favourited.
        if (detailsResult.getData().getIs_collection() == 0) {
            iscollect = false;
            collect.setImageResource(R.mipmap.shoucang);
        } else {
            iscollect = true;
            collect.setImageResource(R.mipmap.shoucanghong);
        }
        // This class sets click listeners only here, after the details have loaded.
        backbtn.setOnClickListener(new MyClick());
        collect.setOnClickListener(new MyClick());
        message.setOnClickListener(new MyClick());
        addcart.setOnClickListener(new MyClick());
        surebtn.setOnClickListener(new MyClick());
        strip.setShouldExpand(true);
        // The strip is attached after the callback has already given the pager its adapter, so it
        // can read the three page titles.
        strip.setViewPager(viewpager);
        strip.setDividerColorResource(R.color.no_color);
        strip.setUnderlineHeight(2);
        strip.setUnderlineColorResource(R.color.fenge_color);
        strip.setIndicatorHeight(6);
        strip.setIndicatorColorResource(R.color.main_color);
        strip.setSelectedTextColorResource(R.color.main_color);
    }

    /**
     * One listener shared by all five buttons. It dispatches on the view id, and only one of the
     * id checks can match a given view.
     */
    private class MyClick implements View.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.commoditydetails_back) {
                AppManagerUtil.instance().finishActivity(CommodityDtailsActivity.this);
            }
            if (v.getId() == R.id.commoditydetails_shoucang) {
                // A stored id of 0 sends the user to RegisterActivity instead of calling the
                // server. The cart, buy and chat branches use the same check.
                if ((Integer) getParam("id", 0) == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    getRequestCollect();
                }
            }
            if (v.getId() == R.id.commoditydetails_xiaoxi) {
                if ((Integer) getParam("id", 0) != 0) {
                    // Compares the logged-in user's shop_id with the product's shop id, so users
                    // cannot open a chat with their own shop.
                    if ((Integer) getParam("shop_id", 0) == detailsResult.getData().getShop_id()) {
                        MethodUtil.showToast("您不能与自己的店铺聊天哦", context);
                        return;
                    }
                    // Store or refresh the shop's chat profile before opening the conversation
                    boolean isname = false;
                    shiInfo = new Infos(context);
                    database = shiInfo.getWritableDatabase();
                    // Scans every row with _id greater than 0 and compares each user_id with the
                    // MD5 string of shop_userid, stopping at the first match.
                    Cursor cursor = database.query("userProvider", null, "_id>?", new String[]{"0"}, null, null, null);
                    while (cursor.moveToNext()) {
                        String uid = cursor.getString(cursor.getColumnIndex("user_id"));
                        if (MethodUtil.getMD5String(shop_userid).toString().trim().equals(uid)) {
                            isname = true;
                            break;
                        }
                    }
                    // Upsert step: a matching row gets the shop's current name and logo, otherwise
                    // a new row is inserted. Repeated chats with the same shop therefore refresh
                    // the row found by the scan.
                    if (isname) {
                        ContentValues values = new ContentValues();
                        values.put("user_id", MethodUtil.getMD5String(shop_userid));
                        values.put("nickname", detailsResult.getData().getShop().getName());
                        values.put("userpic", detailsResult.getData().getShop().getLogo());
                        database.update("userProvider", values, "user_id=?", new String[]{MethodUtil.getMD5String(shop_userid)});
                        System.out.println("更新信息" + MethodUtil.getMD5String(shop_userid));
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("user_id", MethodUtil.getMD5String(shop_userid));
                        values.put("nickname", detailsResult.getData().getShop().getName());
                        values.put("userpic", detailsResult.getData().getShop().getLogo());
                        database.insert("userProvider", "", values);
                        System.out.println("插入信息" + MethodUtil.getMD5String(shop_userid));
                    }
                    Intent intent = new Intent(CommodityDtailsActivity.this, MessageActivity.class);
                    // The chat target id is the same MD5 key that was just written to
                    // userProvider.
                    intent.putExtra("userId", MethodUtil.getMD5String(shop_userid));
                    intent.putExtra("chatType", EMMessage.ChatType.Chat);
                    startActivity(intent);
                } else {
                    startActivity(RegisterActivity.class);
                }
            }
            if (v.getId() == R.id.commoditydetails_jrgwc) {
                if ((Integer) getParam("id", 0) == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    getRequestAddCart();
                }
            }
            if (v.getId() == R.id.commoditydetails_goumai) {
                if ((Integer) getParam("id", 0) == 0) {
                    startActivity(RegisterActivity.class);
                } else {
                    // Builds a single-item order from the loaded product id and the quantity and
                    // spec last reported through parameter().
                    SuerOrderParam param = new SuerOrderParam();
                    param.setGoods_id(detailsResult.getData().getId() + "");
                    param.setGoods_spec(property);
                    param.setNums(num + "");
                    List<SuerOrderParam> params = new ArrayList<>();
                    params.add(param);
                    goods = new Gson().toJson(params);
                    getrequestInfo();
                }
            }
        }
    }

    /**
     * Called by a page fragment. Each call overwrites the previous quantity and spec.
     */
    @Override
    public void parameter(int num, String property) {
        this.num = num;
        this.property = property;
    }

    /**
     * Lets a fragment switch the pager to another page; the adapter has pages 0 to 2.
     */
    @Override
    public void more(int position) {
        viewpager.setCurrentItem(position);
    }

    /**
     * Posts goods_id and member_id, which is "0" when no user id is stored. The success path
     * builds the whole UI.
     */
    private void getrequestdetails() {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", commodity_id);
        params.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/goods_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                System.out.println(result);
                // Kept in a field because the page fragments, inView and the click handlers all
                // read it.
                detailsResult = new Gson().fromJson(result, CommoidtyDetailsResult.class);
                viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public CharSequence getPageTitle(int position) {
                        // Page 0 and page 1 get their own titles, and any other position gets the
                        // third title.
                        return position == 0 ? "商品"
                                : position == 1 ? "详情"
                                : "评价";
                    }

                    @Override
                    public Fragment getItem(int i) {
                        // Each page is a new fragment that receives its index, the full result and
                        // type.
                        return CommodityDtailsFragment.newInstance(i, detailsResult, type);
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }
                });
                inView();
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * Relies on the buy tap having filled goods first.
     */
    private void getrequestInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("goods", goods);
        params.put("member_id", getParam("id", 0) + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/order/order_confirm", "tag", params, new VolleyListenerInterface(
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                BuyNowResult buyNowResult = new Gson().fromJson(result, BuyNowResult.class);
                // A code of 200 opens the order confirmation screen. Any other code only shows the
                // server's msg.
                if (buyNowResult.getCode() == 200) {
                    Intent intent = new Intent(CommodityDtailsActivity.this, OrderSureActivity.class);
                    Bundle b = new Bundle();
                    // The whole parsed reply travels to OrderSureActivity as a Serializable under
                    // "info", along with type 0 and the raw goods JSON.
                    b.putSerializable("info", buyNowResult);
                    intent.putExtras(b);
                    intent.putExtra("type", 0);
                    intent.putExtra("goods", goods);
                    startActivity(intent);
                } else {
                    MethodUtil.showToast(buyNowResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * Sends the current num and property. The server's msg is shown whatever code comes back.
     */
    private void getRequestAddCart() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("goods_id", commodity_id);
        params.put("goods_spec", property);
        params.put("nums", num + "");
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/order/add_to_cart", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                MethodUtil.showToast(codeResult.getMsg(), context);
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * Asks the server to change the favourite state. The icon is then flipped locally rather than
     * read from the reply.
     */
    private void getRequestCollect() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        params.put("goods_id", commodity_id);
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/goods/collection", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CodeResult codeResult = new Gson().fromJson(result, CodeResult.class);
                MethodUtil.showToast(codeResult.getMsg(), context);
                // The flip relies only on iscollect, so it stays in step with the server as long
                // as each request succeeds and is applied once.
                if (iscollect) {
                    iscollect = false;
                    collect.setImageResource(R.mipmap.shoucang);
                } else {
                    iscollect = true;
                    collect.setImageResource(R.mipmap.shoucanghong);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * Gson adapter for String values. It serializes null as "" and reads any JSON primitive back
     * as text, so a number such as 5 becomes "5". A non-primitive element, such as an object,
     * makes getAsJsonPrimitive throw instead.
     */
    public class StringConverter implements JsonSerializer<String>,
            JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return src == null ? new JsonPrimitive("") : new JsonPrimitive(src
                    .toString());
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();

        }
    }
}
