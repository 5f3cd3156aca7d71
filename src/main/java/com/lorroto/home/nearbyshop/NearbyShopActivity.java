/*
 * Lists nearby shops a page at a time. onCreate finds the views, inData builds the adapter over a
 * shared list and fires the first request, and getrequest posts city, coordinates and the current
 * page, appending each successful page's items to that list. Pull-to-refresh resets page to 1 and
 * clears the list before refetching, while reaching the end bumps page and fetches the next page
 * after a delay. page and list are the state all three paths share, and getrequest reads page at
 * the moment it runs.
 */
package com.lorroto.home.nearbyshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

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

public class NearbyShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    /*
        附近商家
     */

    private ImageButton backbtn;
    private LoadMoreListView listView;
    /**
     * Read once from the launching Intent and sent with every request. They are also handed to the
     * adapter as the navigation origin.
     */
    private String latitude, longitude;
    private List<NearByShopResult.DataBeanX.DataBean> list;
    /**
     * 1-based page number sent as "page"; for example, after two loadMore calls it is 3, and
     * onRefresh sets it back to 1.
     */
    private int page = 1;
    private SwipeRefreshLayout swip;
    private NearByShopAdapter nearByShopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbyshop);

        backbtn = (ImageButton) findViewById(R.id.nearbyshop_back);
        listView = (LoadMoreListView) findViewById(R.id.nearbyshop_list);
        swip = (SwipeRefreshLayout) findViewById(R.id.nearbyshopswip_index);

        inData();

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(NearbyShopActivity.this);
            }
        });
    }

    private void inData() {
        list = new ArrayList<>();
        // The coordinates must be read before the adapter is built, because the adapter takes them
        // at construction and would otherwise hold nulls.
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        nearByShopAdapter = new NearByShopAdapter(context, list, R.layout.item_nearshop_lv, latitude, longitude);
        listView.setAdapter(nearByShopAdapter);
        listView.setLoadMoreListen(this);

        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Dismissed by both getrequest callbacks, on success and on error alike.
        DialogUitl.showProgressDialog(this, "加载中...");

        getrequest();
    }

    private void getrequest() {

        Map<String, String> params = new HashMap<>();
        // The city comes from the stored "city_id" parameter, with an empty-string default when
        // none is saved.
        params.put("city", (String) getParam("city_id", ""));
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", page + "");
        VolleyRequestUtil.RequestPost(context, "http://app.example/Api/shop/nearby_shop", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {

                NearByShopResult nearByShopResult = new Gson().fromJson(result, NearByShopResult.class);
                if (nearByShopResult.getCode() == 200) {
                    // Appends rather than replaces, so pages accumulate in order; a page with no
                    // items leaves the list as it was.
                    for (int i = 0; i < nearByShopResult.getData().getData().size(); i++) {
                        list.add(nearByShopResult.getData().getData().get(i));
                    }
                    nearByShopAdapter.notifyDataSetChanged();
                    // Reads list at the clicked position to send that shop's id to
                    // ShopDetailsActivity.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(context, ShopDetailsActivity.class);
                            intent.putExtra("shop_id", list.get(i).getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    // Any code other than 200 shows the server's msg and adds nothing to the list.
                    MethodUtil.showToast(nearByShopResult.getMsg(), context);
                }
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        page = 1;
        // Clearing and notifying before the fetch empties the view at once, so page 1 is not
        // appended after stale rows.
        list.clear();
        nearByShopAdapter.notifyDataSetChanged();
        getrequest();
        // The spinner is hidden after a fixed 2000 ms, whether or not the request has returned.
        // The isShown check skips the call when the layout is not visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
            }
        }, 2000);
    }

    //上拉加载
    @Override
    public void loadMore() {
        // Incremented at once, but the request runs 2000 ms later and reads page at that time.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequest();
                // onLoadComplete runs right after the request is queued, not when its response
                // arrives.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
