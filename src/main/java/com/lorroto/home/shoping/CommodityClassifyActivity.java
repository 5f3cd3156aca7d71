/*
 * Two-pane screen: a category list on one side and a paged, pull-to-refresh shop list on the
 * other. On start, a progress dialog is shown and the categories are fetched; when they arrive,
 * the first one is selected, its thumb is loaded into the banner, and its shops are requested.
 * Tapping a category, refreshing, or loading more all call getrequestshoplist. That call reads the
 * shared cate_id, type and page fields and appends the returned shops to beanXList, which
 * shopAdapter displays. The progress dialog is dismissed in both the success and the error
 * callbacks of the last request in each chain.
 */
package com.lorroto.home.shoping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.joinshop.CateClassifyResult;
import com.lorroto.home.seek.ShopSeekActivity;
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
 * 商品分类
 *
 */

public class CommodityClassifyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    private ListView shoplv;
    private ImageButton backbtn;
    private TextView textView;
    private ClassifyAdapter classifyAdapter;
    private ImageView banner;
    /**
     * Reassigned when the category response arrives, which is why a new ClassifyAdapter is built
     * around it each time.
     */
    private List<CateClassifyResult.DataBean> dataBeanList;
    private LoadMoreListView commoditylv;
    private SwipeRefreshLayout swip;
    private String cate_id;
    /**
     * Given to shopAdapter once in inView and afterwards only cleared or appended in place, never
     * reassigned.
     */
    private List<ShopListResult.DataBeanX.DataBean> beanXList;
    private ShopAdapter shopAdapter;
    /**
     * The 1 holds only until inView overwrites it from the intent; a missing "type" extra gives 0.
     */
    private int type = 1;
    /**
     * One-based page of the shop list: reset to 1 on a category tap or refresh, and increased by
     * loadMore.
     */
    private int page=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodityclassify);
        textView = (TextView) findViewById(R.id.commodityclassify_seekedit);
        backbtn = (ImageButton) findViewById(R.id.commodityclassify_back);
        banner = (ImageView) findViewById(R.id.commodityclassify_banner);
        shoplv = (ListView) findViewById(R.id.commodityclassify_shop_lv);
        commoditylv = (LoadMoreListView) findViewById(R.id.commodityclassify_commodity_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.commodityclassify_swip_index);
        inView();
    }

    private void inView() {
        dataBeanList = new ArrayList<>();
        beanXList = new ArrayList<>();
        // Must be read before any shop request, since getrequestshoplist sends it as the "type"
        // parameter.
        type = getIntent().getIntExtra("type", 0);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        commoditylv.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Attached to the empty list first; rows appear as getrequestshoplist appends to the same
        // list and notifies.
        shopAdapter = new ShopAdapter(context, beanXList, R.layout.item_shop_lv);
        commoditylv.setAdapter(shopAdapter);
        backbtn.setOnClickListener(new MyClick());
        textView.setOnClickListener(new MyClick());
        setItmenclick();
        inData();
    }

    /**
     * 加载数据
     */
    private void inData() {
        DialogUitl.showProgressDialog(this, "加载中...");
        getrequestshopcalssify();
    }

    private void setItmenclick() {
        shoplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUitl.showProgressDialog(CommodityClassifyActivity.this, "加载中...");
                // Resetting the page and clearing the old shops before the request keeps the
                // previous category's shops out of the new list.
                page=1;
                beanXList.clear();
                shopAdapter.notifyDataSetChanged();
                classifyAdapter.setSelectedPosition(position);
                classifyAdapter.notifyDataSetChanged();
                // Concatenating with "" turns the numeric id into the string the request map
                // needs; for example, id 12 becomes "12".
                cate_id=""+dataBeanList.get(position).getId();//二级分类cate_id
                if (dataBeanList.get(position).getThumb()!=null&&!dataBeanList.get(position).getThumb().equals("")){
                    VolleyRequestUtil.getImg(context,dataBeanList.get(position).getThumb(),banner);
                }
                getrequestshoplist();
            }
        });
        commoditylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CommodityClassifyActivity.this,ShopDetailsActivity.class);//商户详情
                // The tapped position indexes beanXList directly, so the list order must match the
                // adapter's rows.
                intent.putExtra("shop_id",beanXList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        page=1;
        beanXList.clear();
        shopAdapter.notifyDataSetChanged();
        getrequestshoplist();
        // The spinner is stopped after a fixed 2000 ms, whether or not the shop request has
        // returned; isShown skips the call when the layout is not on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
            }
        }, 2000);
    }

    @Override
    public void loadMore() {
        // The page is raised at once, but the request goes out 2000 ms later, and onLoadComplete
        // runs as soon as that asynchronous request is queued, not when its result arrives.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequestshoplist();
                commoditylv.onLoadComplete();
            }
        }, 2000);
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both ids are checked in turn; a click on any other view does nothing.
            if (v.getId() == R.id.commodityclassify_back) {
                AppManagerUtil.instance().finishActivity(CommodityClassifyActivity.this);
            }
            if (v.getId() == R.id.commodityclassify_seekedit) {
                startActivity(new Intent(context, ShopSeekActivity.class));//商铺搜索
            }

        }
    }

    /**
     * 二级分类
     */
    private void getrequestshopcalssify() {
        // On failure, the dialog from inData is dismissed and a toast shows the message that
        // VolleyErrorHelper derives from the error.
        VolleyRequestUtil.RequestGet(context, "http://app.shopapi.example/Api/shop/shop_cate", "tag", new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // The first category is picked by default; an empty data list has none to pick.
                CateClassifyResult cateClassifyResult = new Gson().fromJson(result, CateClassifyResult.class);
                dataBeanList = cateClassifyResult.getData();
                classifyAdapter = new ClassifyAdapter(context, dataBeanList, R.layout.item_classify_lv);
                shoplv.setAdapter(classifyAdapter);
                // With no categories, the dialog is closed here, because no shop request follows
                // to close it.
                if (dataBeanList.size() == 0) {
                    DialogUitl.dismissProgressDialog();
                    return;
                }
                //默认加载第一个数据
                cate_id = "" + dataBeanList.get(0).getId();//二级分类cate_id
                if (dataBeanList.get(0).getThumb()!=null&&!dataBeanList.get(0).getThumb().equals("")){
                    VolleyRequestUtil.getImg(context,dataBeanList.get(0).getThumb(),banner);
                }
                // This chains the first shop request, whose callbacks dismiss the dialog shown in
                // inData.
                getrequestshoplist();
            }

            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    /**
     * 商铺列表
     */
    private void getrequestshoplist() {
        Map<String, String> param = new HashMap<>();
        param.put("cate_id", cate_id);
        param.put("type",""+type);
        param.put("page",""+page);
        // The city id comes from getParam with "" as the default, cast to String for the request
        // map.
        param.put("city", (String) getParam("city_id",""));//城市id
        VolleyRequestUtil.RequestPost(context, "http://app.shopapi.example/Api/shop/shop_list", "tag", param, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ShopListResult shopListResult = new Gson().fromJson(result, ShopListResult.class);
                // A code other than 200 appends nothing, but the adapter is still notified and the
                // dialog is closed.
                if (shopListResult.getCode()==200){
                    // The items of this page are appended after those already loaded; after page
                    // 2, for example, its shops follow page 1's.
                    for (int i=0;i<shopListResult.getData().getData().size();i++){
                        beanXList.add(shopListResult.getData().getData().get(i));
                    }
                }
                shopAdapter.notifyDataSetChanged();
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }
}
