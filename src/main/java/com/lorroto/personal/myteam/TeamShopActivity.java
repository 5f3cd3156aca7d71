/*
 * Lists the shops linked to the current member page by page and opens a shop's detail screen when
 * a row is tapped. onCreate binds the views, and inView wires the adapter, the refresh and
 * load-more listeners and the back button, then asks for page 1. Each good response appends its
 * items to the shared list, writes the server's total into textView and sets the row click
 * listener, which reads shop ids from that list. onRefresh clears the list and goes back to page
 * 1; loadMore raises page and requests at once, then marks loading done after 2000 ms.
 */
package com.lorroto.personal.myteam;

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
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {
    private ImageButton backbtn;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private List<TeamShopResult.DataBeanX.DataBean> list;
    private TeamShopAdapter teamShopAdapter;
    private TextView textView;
    /**
     * Page number for the next request; starts at 1 for the first fetch from inView.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamshop);
        backbtn = (ImageButton) findViewById(R.id.teamshop_back);
        textView= (TextView) findViewById(R.id.teamshop_num);
        listView= (LoadMoreListView) findViewById(R.id.teamshop_lv);
        swip= (SwipeRefreshLayout) findViewById(R.id.teamshop_swip_index);
        inView();
    }
    private void inView(){
        list=new ArrayList<>();
        // The adapter holds this same list object, so adding to list and then calling
        // notifyDataSetChanged is how new rows appear.
        teamShopAdapter=new TeamShopAdapter(context,list,R.layout.item_teamshop_lv);
        listView.setAdapter(teamShopAdapter);
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        // 设置下拉刷新的按钮的颜色
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed through AppManagerUtil, which does the finishing for this activity.
                AppManagerUtil.instance().finishActivity(TeamShopActivity.this);
            }
        });
        getrequest();
    }
    private void getrequest(){
        Map<String,String> map=new HashMap<>();
        // member_id falls back to 0 when getParam has no "id"; both values are sent as text.
        map.put("member_id", "" + getParam("id", 0));
        map.put("page", "" + page);
        VolleyRequestUtil.RequestPost(context, "http://app.example/Api/member/rec_shop", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                final TeamShopResult teamShopResult=new Gson().fromJson(result,TeamShopResult.class);
                if (teamShopResult.getCode()==200){
                    for (int i=0;i<teamShopResult.getData().getData().size();i++){
                        list.add(teamShopResult.getData().getData().get(i));
                    }
                    teamShopAdapter.notifyDataSetChanged();
                    // Shows the total reported by the server, not the list size: a total of 35
                    // still shows 35 while only the first 10 rows are loaded.
                    textView.setText(""+teamShopResult.getData().getTotal());
                    // Set again on every good page; each new listener replaces the last one, and
                    // all of them read from the same list.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent=new Intent(context, ShopDetailsActivity.class);
                            // position indexes the accumulated list, not only the latest page
                            intent.putExtra("shop_id",list.get(position).getId());
                            startActivity(intent);
                        }
                    });
                }else{
                    // On a non-200 code only the server's message is shown; the list and the count
                    // text stay as they were.
                    MethodUtil.showToast(teamShopResult.getMsg(),context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // No progress dialog is used here, so the toast is the only feedback on failure.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
            }
        });

    }
    @Override
    public void onRefresh() {
        page=1;
        list.clear();
        // Tells the adapter right away so the old rows disappear before the new page 1 comes back.
        teamShopAdapter.notifyDataSetChanged();
        getrequest();
        // The spinner is stopped after a fixed 2000 ms; isShown keeps this from touching a view
        // that is not on screen.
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
        page++;
        // The request goes out at once with the raised page number; page 1 followed by one
        // load-more asks for page 2.
        getrequest();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more is marked done after 2000 ms, whether or not the response has come
                // back.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
