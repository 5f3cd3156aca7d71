/*
 * Shows a paged, pull-to-refresh list of insurance entries. The type given to the constructor
 * selects the source: 0 lists products, and any other value lists records for the member id read
 * by `getParam`. `initData` builds the adapter over a shared list and loads page 1. Each
 * successful response appends its items to that list and installs an item-click listener that
 * opens a detail screen with the tapped entry's id. `onRefresh` clears the list and reloads page
 * 1, while `loadMore` requests the next page; both stop their progress indicators on a fixed
 * two-second timer rather than when the response arrives.
 */
package com.lorroto.personal.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.adapter.BuyInsuranceAdapter;
import com.lorroto.personal.mywallet.result.InsuranceResult;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyInsuranceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore
       {
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private BuyInsuranceAdapter insuranceAdapter;
    /**
     * One-based page number sent with every request; refresh resets it to 1 and `loadMore`
     * increments it first.
     */
    private int page;
    /**
     * 0 selects the product list and any other value the member's records; the adapter also
     * receives it.
     */
    private int type;
    /**
     * Backs the adapter. Requests only append to it and refresh clears it, so it holds every page
     * loaded since the last refresh.
     */
    private List<InsuranceResult.DataBeanX.DataBean> list;

    public BuyInsuranceFragment() {}

    /**
     * The type is also stored in the arguments, because `initViewsAndEvents` reads it back from
     * there.
     */
    public BuyInsuranceFragment(int type) {
        this.type=type;
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        setArguments(bundle);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_buyinsurance;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        type=getArguments().getInt("type");
        listView = (LoadMoreListView) view.findViewById(R.id.insurance_vp_lv);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.insurance_swip_index);
    }

    @Override
    public void initData() {
        // `listView` and `swip` must already be bound here, since listeners and the adapter are
        // attached to them.
        list=new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        page = 1;
        insuranceAdapter = new BuyInsuranceAdapter(getActivity(), list, R.layout.item_insurance_lv,type);
        listView.setAdapter(insuranceAdapter);
        if (type==0) {
            getrequest();
        }else{
            getrequestMy();
        }

    }
    
    //网络请求
    private void getrequest() {
        Map<String,String>map=new HashMap<>();
        map.put("page",""+page);
        VolleyRequestUtil.RequestPost(getActivity(),"http://api.shop.example/Api/goods/insurance_goods","tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                final InsuranceResult insuranceResult = new Gson().fromJson(result, InsuranceResult.class);
                if (insuranceResult.getCode() == 200) {
                    // Items are appended in server order after earlier pages; this method does not
                    // clear the list.
                    for (int i = 0; i < insuranceResult.getData().getData().size(); i++) {
                        list.add(insuranceResult.getData().getData().get(i));
                    }
                    insuranceAdapter.notifyDataSetChanged();
                    // The listener is replaced on each success. `position` indexes the shared
                    // list, so it matches the adapter's rows; type 0 opens the product details
                    // screen.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent intent=new Intent(getActivity(), BuyInsuranceDetailsActivity.class);
                            intent.putExtra("goods_id",list.get(position).getId());
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onMyError (VolleyError error){
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()),getActivity());
            }
        });
    }

    private void getrequestMy() {
        Map<String,String>map=new HashMap<>();
        map.put("page",""+page);
        // The member id comes from `getParam` with a default of 0 and is sent as a string.
        map.put("member_id","" + getParam("id", 0));
        VolleyRequestUtil.RequestPost(getActivity(),"http://api.shop.example/Api/order/insurance_log","tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                final InsuranceResult insuranceResult = new Gson().fromJson(result, InsuranceResult.class);
                if (insuranceResult.getCode() == 200) {
                    for (int i = 0; i < insuranceResult.getData().getData().size(); i++) {
                        list.add(insuranceResult.getData().getData().get(i));
                    }
                    insuranceAdapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Record entries open the order screen instead of the product details
                            // screen.
                            Intent intent=new Intent(getActivity(), InsuranceOrderActivity.class);
                            intent.putExtra("goods_id",list.get(position).getId());
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onMyError (VolleyError error){
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()),getActivity());
            }
        });
    }


    @Override
    public void onRefresh() {
        // Clearing before the request makes the reloaded page 1 replace the old rows instead of
        // being appended after them.
        list.clear();
        page = 1;
        if (type==0) {
            getrequest();
        }else{
            getrequestMy();
        }
        // The spinner is stopped after a fixed 2000 ms, whether or not the response has arrived by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
                MethodUtil.showToast("刷新完成了", getActivity());

            }
        }, 2000);

    }


    @Override
    public void loadMore() {
        // Incremented before the request, so after the first load (page 1) this asks for page 2.
        page++;
        if (type==0) {
            getrequest();
        }else{
            getrequestMy();
        }
        // The load-more footer is also reset on a fixed 2000 ms timer, independent of the
        // response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onLoadComplete();
                MethodUtil.showToast("加载完成", getActivity());
            }
        }, 2000);
    }
}
