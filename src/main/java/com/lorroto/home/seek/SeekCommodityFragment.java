/*
 * Shows one sort order of a commodity search as a pull-to-refresh grid, fetched page by page from
 * the search endpoint. initData creates the shared list, turns the tab index check into a sort key
 * and loads page 1. onRefresh resets page to 1 and empties the list, and onLoadMore increments
 * page; all three end in getrequest. Each success appends into that one list, which the adapter
 * also holds, so the adapter is built on page 1 and only notified afterwards. Keywords and check
 * must arrive in the arguments Bundle, because initViewsAndEvents reads them back from it.
 */
package com.lorroto.home.seek;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.PullToRefreshLayout;
import com.lorroto.widget.pullableview.PullableGridView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeekCommodityFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private PullableGridView shopdetails_gd;
    private PullToRefreshLayout pullToRefreshLayout;
    private SeekCommodityAdapter manageAdapter;
    private List<SeekCommodityResult.DataBeanX.DataBean> list;
    /**
     * Page number sent with each request, starting at 1; onLoadMore increments it before
     * requesting.
     */
    private int page;
    private String keywords;
    /**
     * Tab index that picks sort: 0 gives an empty sort, 1 gives clicks, 2 gives sells, and any
     * other value leaves sort untouched.
     */
    private int check;
    private String sort;
    /**
     * Empty constructor lets the framework recreate the fragment; the query then comes only from
     * the arguments Bundle.
     */
    public SeekCommodityFragment(){
    }
    /**
     * Also stores both values in the arguments Bundle, which survives fragment recreation where
     * these fields do not.
     */
    public SeekCommodityFragment(String keywords,int check){
        this.keywords=keywords;
        this.check=check;
        Bundle bundle=new Bundle();
        bundle.putString("keywords",keywords);
        bundle.putInt("check",check);
        setArguments(bundle);
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gridview;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Read back from the arguments so a fragment rebuilt through the empty constructor still
        // has its keywords and check.
        keywords=getArguments().getString("keywords");
        check=getArguments().getInt("check");
        shopdetails_gd = (PullableGridView) view.findViewById(R.id.shopdetails_grid);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void initData() {
        // This list becomes the adapter's backing list on the first successful page, so later
        // pages must append to this same object.
        list = new ArrayList<>();

        if (check==0){
            sort="";
        }else if (check==1){
            sort="clicks";
        }else if (check==2){
            sort="sells";
        }
        // Both response callbacks dismiss this dialog.
        DialogUitl.showProgressDialog(getActivity(),"加载中...");
        page=1;
        getrequest();
    }

    private void getrequest(){
        Map<String,String> map=new HashMap<>();
        map.put("keywords",keywords);
        // member_id falls back to 0 and city to an empty string when the preferences hold no
        // value.
        map.put("member_id",PreferencesUtil.getInstance(getActivity()).getParam("id",0)+"");
        map.put("city",(String) PreferencesUtil.getInstance(getActivity()).getParam("city_id",""));
        // type is 2 here and 1 in ShopInfoFragment, which searches shops through the same
        // endpoint.
        map.put("type","2");
        map.put("sort",sort);
        map.put("page",page+"");
        VolleyRequestUtil.RequestPost(getActivity(),"http://app.mall.example/Api/index/search","tag",map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                SeekCommodityResult seekCommodityResult=new Gson().fromJson(result,SeekCommodityResult.class);
                if (seekCommodityResult.getCode()==200){
                    // Appends rather than replaces, so load-more pages accumulate; onRefresh
                    // clears the list before asking for page 1 again.
                    for (int i = 0; i <seekCommodityResult.getData().getData().size() ; i++) {
                        list.add(seekCommodityResult.getData().getData().get(i));
                    }
                    // The first page, or a later one when no page answered before, creates the
                    // adapter and click listener; other pages reuse them and just notify, because
                    // the adapter holds this same list.
                    if (page==1||manageAdapter==null){
                        manageAdapter = new SeekCommodityAdapter(getActivity(), list, R.layout.item_commoditycollect);
                        shopdetails_gd.setAdapter(manageAdapter);
                        shopdetails_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), CommodityDtailsActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("commodity_id", list.get(position).getId());
                                startActivity(intent);

                            }
                        });
                    }else {
                        manageAdapter.notifyDataSetChanged();
                        // Ends the load-more state two seconds later with code 0; a non-200 code
                        // takes the branch below and ends it with code 1 after the same delay.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                pullToRefreshLayout.loadmoreFinish(0);
                            }
                        }.sendEmptyMessageDelayed(0, 2000);
                    }

                }else {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            pullToRefreshLayout.loadmoreFinish(1);
                        }
                    }.sendEmptyMessageDelayed(0, 2000);
                }

                DialogUitl.dismissProgressDialog();



            }

            @Override
            public void onMyError(VolleyError error) {
                DialogUitl.dismissProgressDialog();
                // The dialog and the load-more state are closed before the activity check, which
                // guards only the toast.
                pullToRefreshLayout.loadmoreFinish(1);
                if (getActivity()==null){
                    return;
                }
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,getActivity()),getActivity());
            }
        });
    }
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Page 1 with an empty list makes the next success rebuild the adapter over only the
        // refreshed rows.
        page=1;
        list.clear();
        getrequest();
        //下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // sort is recomputed from check, which yields the same value initData set.
        page++;
        if (check==0){
            sort="";
        }else if (check==1){
            sort="clicks";
        }else if (check==2){
            sort="sells";
        }
        getrequest();
    }
}
