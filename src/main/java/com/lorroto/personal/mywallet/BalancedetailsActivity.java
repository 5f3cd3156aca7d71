/*
 * Shows the member's balance history as a paged list loaded from the account log service. inView
 * wires the adapter, the refresh and load-more listeners and the back button, then asks for page
 * 1. Each good response appends its entries to the list that the adapter shows. onRefresh clears
 * the list and sets page back to 1 before asking again; loadMore raises page and sends the request
 * after a 2000 ms delay.
 */
package com.lorroto.personal.mywallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.adapter.BalanceDetailsAdapter;
import com.lorroto.personal.mywallet.result.BalanceDetailsResult;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额账单
 */
public class BalancedetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {
    private ImageButton backbtn;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private List<BalanceDetailsResult.DataBeanX.DataBean> list;
    private BalanceDetailsAdapter detailsAdapter;
    /**
     * Page number for the next request; starts at 1 and onRefresh sets it back to 1.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        backbtn = (ImageButton) findViewById(R.id.balancedetails_back);
        listView= (LoadMoreListView) findViewById(R.id.balancedetails_lv);
        swip= (SwipeRefreshLayout) findViewById(R.id.balancedetails_swip_index);
        inView();
    }
    private void inView(){
        list=new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The adapter holds this same list, so appending to list and calling notifyDataSetChanged
        // updates the rows.
        detailsAdapter=new BalanceDetailsAdapter(context,list,R.layout.item_balancedetails_lv);
        listView.setAdapter(detailsAdapter);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(BalancedetailsActivity.this);
            }
        });
        getrequest();
    }
    private void getrequest(){
        Map<String,String> map=new HashMap<>();
        // The value from getParam is cast to int before it becomes text; 0 is used when there is
        // no "id".
        map.put("member_id",""+(int)getParam("id",0));
        map.put("page",""+page);
        VolleyRequestUtil.RequestPost(context, "https://app.example/Api/member/account_log/type/amount", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                BalanceDetailsResult balanceDetailsResult=new Gson().fromJson(result,BalanceDetailsResult.class);
                // Here the code is compared as the string "200"; any other code is dropped without
                // a toast and the list stays unchanged.
                if (balanceDetailsResult.getCode().equals("200")){
                    // Entries are appended, so page 2 ends up below page 1 in the same list.
                    for (int i=0;i<balanceDetailsResult.getData().getData().size();i++){
                        list.add(balanceDetailsResult.getData().getData().get(i));
                    }
                    detailsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });


    }
    @Override
    public void onRefresh() {
        page=1;
        // The list is emptied before the request, and the adapter is told only when the response
        // brings new entries.
        list.clear();
        getrequest();
        // The spinner is stopped after a fixed 2000 ms, and only while the view is shown.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (swip.isShown())
                    swip.setRefreshing(false);
            }
        }, 2000);

    }

    @Override
    public void loadMore() {
        // Raised before the delay, so the first load-more asks for page 2.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequest();
                // Called right after the request is queued, not once its response has arrived.
                listView.onLoadComplete();
            }
        }, 2000);

    }
}
