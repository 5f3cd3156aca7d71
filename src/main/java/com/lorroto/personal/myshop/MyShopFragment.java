/*
 * Shows one category of a shop's goods as a grid with pull-to-refresh and paged loading.
 * Construction stores the category id, mode, shop id and shop_userid in the arguments bundle;
 * initViewsAndEvents reads them back, and initData fetches page 1. Each response appends to one
 * list shared with the adapter: page 1 creates the adapter, and later pages only notify it. The
 * endpoint and adapter depend on whether the page shows the owner's own shop in type 2 mode.
 */
package com.lorroto.personal.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.CommodityListAdapter;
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

public class MyShopFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * id is the category sent as cate_id, and page is 1-based. type chooses the adapter: 1 gives
     * the plain list, any other value gives management.
     */
    private int id, type, page, shop_userid;
    private String shop_id;
    private PullableGridView shopdetails_gd;
    private PullToRefreshLayout pullToRefreshLayout;
    private List<CommodityInfoResult.DataBeanX.DataBean> list;
    private CommodityListAdapter listAdapter;
    private CommodityManageAdapter manageAdapter;

    /**
     * Needed by the framework when it recreates the fragment; the field values then come from the
     * arguments bundle.
     */
    public MyShopFragment() {
    }

    public MyShopFragment(int id, int type, String shop_id, int shop_userid) {
        this.id = id;
        this.type = type;
        this.shop_id = shop_id;
        this.shop_userid = shop_userid;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        bundle.putString("shop_id", shop_id);
        bundle.putInt("shop_userid", shop_userid);
        // Saving to arguments lets initViewsAndEvents restore the same values after a recreation
        // through the empty constructor.
        setArguments(bundle);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gridview;
    }

    @Override
    protected void initViewsAndEvents(View parentView) {
        // Overwrites the fields from arguments, so both constructors end in the same state.
        id = getArguments().getInt("id");
        type = getArguments().getInt("type");
        shop_id = getArguments().getString("shop_id");
        shop_userid = getArguments().getInt("shop_userid");
        shopdetails_gd = (PullableGridView) parentView.findViewById(R.id.shopdetails_grid);
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) parentView.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        page = 1;
        getrequest();
    }

    private void getrequest() {
        Map<String, String> map = new HashMap<>();
        map.put("shop_id", shop_id);
        map.put("cate_id", id + "");
        map.put("page", page + "");
        String url;
        // The owner endpoint is used only when this shop id equals the stored shop id and the type
        // is 2. For example, stored 7 with shop_id "7" and type 2 picks shop/shop_goods; anything
        // else picks goods/shop_goods.
        if (shop_id.equals(getParam("shop_id", 0) + "") && type == 2) {
            url = "http://app.mall.example/Api/shop/shop_goods";
        } else {
            url = "http://app.mall.example/Api/goods/shop_goods";
        }
        VolleyRequestUtil.RequestPost(getActivity(), url, "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                CommodityInfoResult commodityInfoResult = new Gson().fromJson(result, CommodityInfoResult.class);
                if (commodityInfoResult.getCode() == 200) {
                    // New rows are appended to the shared list; onRefresh clears it before asking
                    // for page 1 again.
                    for (int i = 0; i < commodityInfoResult.getData().getData().size(); i++) {
                        list.add(commodityInfoResult.getData().getData().get(i));
                    }
                    // A fresh adapter is only made for page 1; later pages rely on it already
                    // being attached.
                    if (page == 1) {
                        if (type == 1) {
                            listAdapter = new CommodityListAdapter(getActivity(), list, R.layout.item_commoditycollect);
                            shopdetails_gd.setAdapter(listAdapter);
                        } else {
                            manageAdapter = new CommodityManageAdapter(getActivity(), list, R.layout.item_myshop_commodity);
                            shopdetails_gd.setAdapter(manageAdapter);
                        }

                    } else {
                        if (type == 1) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            manageAdapter.notifyDataSetChanged();
                        }
                        // Load-more is reported finished 2 seconds later, however fast the
                        // response came.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        }.sendEmptyMessageDelayed(0, 2000);
                    }

                    // The listener reads the shared list, so positions match the rows the adapter
                    // shows. It passes type and shop_userid on to the detail page.
                    shopdetails_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent intent = new Intent(getActivity(), CommodityDtailsActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("commodity_id", list.get(position).getId());
                            intent.putExtra("shop_userid", shop_userid);
                            startActivity(intent);
                        }
                    });
                } else {
                    // A failed page 1 shows nothing here; only load-more attempts are marked
                    // failed.
                    if (page != 1) {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        }.sendEmptyMessageDelayed(0, 2000);
                    }
                }
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                DialogUitl.dismissProgressDialog();
                if (page != 1) {
                    // Rolls page back so the next load-more asks for the same page again.
                    page--;
                    // pullToRefreshLayout is only assigned in onLoadMore, which is the only place
                    // page grows past 1, so this branch runs after it is set.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        list.clear();
        // Notifying right after clearing keeps the grid from showing rows that are no longer in
        // the list while page 1 loads.
        if (shopdetails_gd.getAdapter() != null) {
            ((BaseAdapter) shopdetails_gd.getAdapter()).notifyDataSetChanged();
        }
        getrequest();
        // Refresh is reported successful after a fixed 2 seconds, whatever the request's result.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Increments before requesting, and onMyError undoes it; for example, a failing page 3
        // goes back to 2.
        page++;
        getrequest();
    }
}
