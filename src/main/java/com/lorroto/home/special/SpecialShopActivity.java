/*
 * Shows the shops of one topic, whose id arrives as the int extra topic_id, in a paged list with
 * pull-to-refresh and load-more. Every load goes through getrequestshoplist, which posts the topic
 * id, the current page and the stored city id. A response for page 1 replaces the list and
 * rebuilds the adapter; later pages are appended to it. The shared page field is the only thing
 * that tells a refresh apart from a load-more, and the progress dialog shown on open is dismissed
 * when a response or error arrives.
 */
package com.lorroto.home.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *描述：专区二级页面
 **/
public class SpecialShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    private LoadMoreListView shoplv;
    /**
     * The page to request next. Refresh resets it to 1 and each load-more raises it by one; it is
     * read again when the response arrives to decide between replacing and appending.
     */
    private int page = 1;
    private String topic_id;
    private ImageButton backbtn;
    private TextView textView;
    private SpecialShopAdapter specialShopAdapter;
    /**
     * Starts as an empty list so that clicks and appends have a target before the first response.
     * Page 1 then replaces it with the parsed list, which the adapter shares.
     */
    private List<SpecialShopResult.DataBeanX.DataBean> shopList;
    private SwipeRefreshLayout swip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialshop);
        backbtn = (ImageButton) findViewById(R.id.specialshop_back);
        textView = (TextView) findViewById(R.id.specialshop_name);
        shoplv = (LoadMoreListView) findViewById(R.id.specialshop_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.specialshop_swip_index);

        inView();
    }

    /**
     * 方法描述：shopList初始化；下拉刷新；
     */
    private void inView() {
        shopList = new ArrayList<>();
        shoplv.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A missing extra gives 0, so the request is sent with topic id "0"; for example, extra 12
        // becomes the string "12".
        topic_id = "" + getIntent().getIntExtra("topic_id", 0);
        // The dialog is dismissed when the request answers, whatever the response code, or fails.
        DialogUitl.showProgressDialog(this, "加载中...");
        getrequestshoplist();
        /**
         *方法描述：返回
         */
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(SpecialShopActivity.this);
            }
        });
        /**
         *方法描述：条目点击
         */
        shoplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SpecialShopActivity.this, ShopDetailsActivity.class);
                // Position i indexes shopList directly because the adapter holds that same list
                // object, and appended pages go into it.
                intent.putExtra("shop_id", shopList.get(i).getId());
                startActivity(intent);
            }
        });

    }
    /**
     * 方法描述：下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting the page makes the response replace the list. The spinner is hidden after a
        // fixed two seconds rather than when the response arrives, and only if the layout is still
        // shown.
        page = 1;
        getrequestshoplist();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }

            }
        }, 2000);
    }

    /**
     * 方法描述：分页加载
     */
    @Override
    public void loadMore() {
        // The page is raised at once, but the request is sent two seconds later. onLoadComplete is
        // signalled right after sending, before the response has appended its items.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               getrequestshoplist();
                shoplv.onLoadComplete();
            }
        }, 2000);
    }

    /**
     * 方法描述：分页获取专区商铺列表
     * topic_id 专区id
     * page  页码
     * city  城市id
     * */
    private void getrequestshoplist() {
        Map<String,String> param = new HashMap<>();
        param.put("topic_id",topic_id);
        param.put("page",""+page);
        // The city id comes from stored parameters, defaults to an empty string, and is cast to
        // String.
        param.put("city",(String)getParam("city_id",""));

        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/index/topic_shop", "tag",param,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        SpecialShopResult shopListResult = new Gson().fromJson(result, SpecialShopResult.class);

                        if (shopListResult.getCode() == 200) {

                            // The page is read when the response arrives, so the branch follows
                            // the page at that moment. For example, after a refresh page is 1 and
                            // the list is replaced; after two load-mores page is 3 and the items
                            // are appended.
                            if (page == 1) {
                                shopList = shopListResult.getData().getData();
                                specialShopAdapter = new SpecialShopAdapter(context, shopList, R.layout.item_home_lv);
                                shoplv.setAdapter(specialShopAdapter);
                            } else {
                                // Items are added one by one into the same list the adapter holds,
                                // and then notifyDataSetChanged redraws the rows; an empty page
                                // adds nothing.
                                for (int i = 0; i < shopListResult.getData().getData().size(); i++) {

                                    shopList.add(shopListResult.getData().getData().get(i));
                                }
                                specialShopAdapter.notifyDataSetChanged();
                            }

                        }
                        DialogUitl.dismissProgressDialog();

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                        DialogUitl.dismissProgressDialog();
                    }
                });
    }
}
