/*
 * Lists shops that match a keyword in one sort order, with swipe-to-refresh and load-more paging
 * over the search endpoint. initData wires both listeners, derives sort from check and loads page
 * 1. onRefresh resets page to 1, and loadMore increments it and requests after a two-second delay;
 * all of them go through getrequestSeek. On success, page 1 makes the response's list the new
 * shopList and builds a fresh adapter over it, while later pages append to that list and notify.
 * Keywords and check must arrive in the arguments Bundle, which initViewsAndEvents reads back.
 */
package com.lorroto.home.seek;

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
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家信息
 */
public class ShopInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {


    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private List<SeekScreenResult.DataBeanX.DataBean> shopList;
    private SeekScreenAdapter seekScreenAdapter;
    /**
     * Page sent with each request; the value 1 makes the next success replace the list and
     * adapter.
     */
    private int page;
    private String keywords;
    /**
     * Tab index that picks sort: 0 gives an empty sort, 1 gives clicks, 2 gives sells.
     */
    private int check;
    private String sort;

    public ShopInfoFragment() {
    }

    /**
     * Copies both values into the arguments Bundle so they survive recreation through the empty
     * constructor.
     */
    public ShopInfoFragment(String keywords, int check) {
        this.keywords = keywords;
        this.check = check;
        Bundle bundle = new Bundle();
        bundle.putString("keywords", keywords);
        bundle.putInt("check", check);
        setArguments(bundle);
    }

    /**
     * Factory that SeekScreenActivity uses when its type extra is 1.
     */
    public static ShopInfoFragment newInstance(String keywords, int check) {
        return new ShopInfoFragment(keywords, check);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_seekscreen_vp;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // The arguments take precedence over the fields, which are unset after the framework
        // recreates the fragment.
        keywords = getArguments().getString("keywords");
        check = getArguments().getInt("check");
        listView = (LoadMoreListView) view.findViewById(R.id.seekscreen_vp_lv);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.seekscreen_swip_index);

    }

    @Override
    public void initData() {
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Same mapping as in loadMore; check comes from the pager position, so it is 0, 1 or 2.
        if (check == 0) {
            sort = "";
        } else if (check == 1) {
            sort = "clicks";
        } else if (check == 2) {
            sort = "sells";
        }
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        page = 1;
        getrequestSeek();
    }

    private void getrequestSeek() {
        Map<String, String> map = new HashMap<>();
        map.put("keywords", keywords);
        // member_id defaults to 0 and city to an empty string when the preferences hold no value.
        map.put("member_id", PreferencesUtil.getInstance(getActivity()).getParam("id", 0) + "");
        map.put("city", (String) PreferencesUtil.getInstance(getActivity()).getParam("city_id", ""));
        // type is 1 here and 2 in SeekCommodityFragment, which uses the same endpoint for
        // commodities.
        map.put("type", "1");
        map.put("sort", sort);
        map.put("page", page + "");
        VolleyRequestUtil.RequestPost(getActivity(),
                "http://app.mall.example/Api/index/search",
                "tag",
                map, new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // The response can arrive after the fragment has left its activity;
                        // returning here skips parsing and any view access.
                        if (getActivity() == null) {
                            return;
                        }
                        SeekScreenResult seekScreenResult = new Gson().fromJson(result, SeekScreenResult.class);
                        if (seekScreenResult.getCode() == 200) {
                            // Page 1, whether from initData or onRefresh, swaps in the response's
                            // list as shopList, which drops earlier pages without a separate
                            // clear.
                            if (page == 1) {
                                shopList = seekScreenResult.getData().getData();
                                seekScreenAdapter = new SeekScreenAdapter(getActivity(), shopList, R.layout.item_seekscreen_vp_lv);
                                listView.setAdapter(seekScreenAdapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
                                        // The click uses shopList, which is the adapter's
                                        // backing list, so positions line up.
                                        intent.putExtra("shop_id", shopList.get(position).getId());
                                        startActivity(intent);

                                    }
                                });
                            } else {
                                // Later pages append into shopList, and since the adapter holds
                                // that same list, notifyDataSetChanged is enough to show them.
                                for (int i = 0; i < seekScreenResult.getData().getData().size(); i++) {
                                    shopList.add(seekScreenResult.getData().getData().get(i));
                                }
                                seekScreenAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's msg text and leaves the current
                            // list as it was.
                            MethodUtil.showToast(seekScreenResult.getMsg(), getActivity());
                        }
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Dismissed before the activity check, so the dialog closes even when the
                        // toast is skipped.
                        DialogUitl.dismissProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                    }
                });

    }

    @Override
    public void onRefresh() {
        page = 1;
        getrequestSeek();
        // Hides the spinner after a fixed two seconds whatever the response; isShown skips a view
        // that is no longer displayed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    // 隐藏刷新进度条
                    swip.setRefreshing(false);
                }
            }
        }, 2000);
    }

    @Override
    public void loadMore() {
        // page increments at once while the request waits two seconds; for example, page 1 becomes
        // 2, and the request for page 2 goes out after the delay.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (check == 0) {
                    sort = "";
                } else if (check == 1) {
                    sort = "clicks";
                } else if (check == 2) {
                    sort = "sells";
                }
                getrequestSeek();
                // Ends the list's loading state as soon as the request for the next page is
                // queued.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
