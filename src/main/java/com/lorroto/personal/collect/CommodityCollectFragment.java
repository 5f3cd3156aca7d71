/*
 * Lists the member's favorited goods in a pull-to-refresh grid, one page at a time. initData
 * clears the list, shows a progress dialog and fetches page 1. The response appends to the shared
 * list. On page 1 it creates the adapter and the click handlers; on later pages it redraws the
 * grid and closes the load-more indicator. Refresh resets to page 1 and refetches, load-more
 * advances the page, and the adapter's cancel callback removes rows from the same list.
 */
package com.lorroto.personal.collect;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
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

public class CommodityCollectFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, CommodityCollectAdapter.OnCancelComentLister {
    private PullableGridView shopdetails_gd;
    /**
     * This single list is shared by the adapter and the item click handler. It grows across pages
     * and is cleared on refresh.
     */
    private List<CommodityCollectResult.DataBeanX.DataBean> list;
    private CommodityCollectAdapter collectAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * The page number is 1-based and is raised before a load-more request. On a network error it
     * is lowered again. For example, if the page 2 load fails, page goes back to 1 and the next
     * load-more asks for page 2 again.
     */
    private int page;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gridview;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        shopdetails_gd = (PullableGridView) rootView.findViewById(R.id.shopdetails_grid);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // The dialog is dismissed on both the success path and the error path.
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        page = 1;
        getrequest();
    }

    @SuppressWarnings("unchecked")
    private void getrequest() {
        Map<String,String> params=new HashMap<>();
        params.put("member_id",""+getParam("id",0));
        params.put("page",""+page);
        VolleyRequestUtil.RequestPost(getActivity(), "http://app.mallapi.example/Api/member/goods_collection", "tag",
                params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        CommodityCollectResult infoResult = new Gson().fromJson(result, CommodityCollectResult.class);
                        if (infoResult.getCode() == 200) {
                            // Pages are appended. On page 1 the list was just emptied by initData
                            // or onRefresh.
                            for (int i = 0; i < infoResult.getData().getData().size(); i++) {
                                list.add(infoResult.getData().getData().get(i));
                            }

                            // Page 1 builds a new adapter over the same list and registers this
                            // fragment as the cancel listener and the item click handler. Each
                            // refresh repeats this.
                            if (page == 1) {
                                collectAdapter = new CommodityCollectAdapter(getActivity(), list, R.layout.item_commoditycollect);
                                shopdetails_gd.setAdapter(collectAdapter);
                                collectAdapter.setCancelComentLister(CommodityCollectFragment.this);
                                shopdetails_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(getActivity(), CommodityDtailsActivity.class);
                                        intent.putExtra("type",1);
                                        // The goods id is read from the shared list at the tapped
                                        // index, with the extra "type" set to 1.
                                        intent.putExtra("commodity_id", list.get(i).getGoods_id());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                if (collectAdapter != null) {
                                    collectAdapter.notifyDataSetChanged();
                                }
                                // The load-more indicator is closed as SUCCEED after a 2-second
                                // delay through a one-shot Handler message.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 2000);
                            }
                        } else {
                            // Any non-200 code marks load-more as FAIL after 2 seconds, including
                            // on page 1. The page number is not lowered on this path.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                }
                            }.sendEmptyMessageDelayed(0, 2000);
                        }
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                        DialogUitl.dismissProgressDialog();
                        // A failure on page 1 leaves the page number and the load-more indicator
                        // alone.
                        if (page != 1) {
                            page -= 1;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        // The list is cleared and the adapter notified before the request, so the grid empties at
        // once and the response fills it from scratch.
        list.clear();
        if (collectAdapter != null) {
            collectAdapter.notifyDataSetChanged();
        }
        getrequest();
        // The refresh indicator closes as SUCCEED after 2 seconds, whatever the request's outcome.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced first, so the request asks for the next page and its rows are
        // appended.
        page += 1;
        getrequest();
    }

    @Override
    public void cancel(int postion) {
        // This removes the index the adapter reported. For example, cancelling the third cell
        // passes position 2 and removes list index 2.
        list.remove(postion);
        collectAdapter.notifyDataSetChanged();
    }
}
