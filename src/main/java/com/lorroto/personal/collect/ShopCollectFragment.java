/*
 * Shows the member's collected shops in a paged list with pull-to-refresh and load-more. initData
 * starts at page 1, and getrequestSeek posts the member id and current page. A page-1 response
 * replaces the list, builds a fresh adapter with this fragment as its cancel listener, and makes a
 * row click open the shop details. Later pages append to the same list. The page field is the
 * shared state: onRefresh resets it, loadMore raises it before fetching, and the error handler
 * lowers it again so the same page is asked for on the next attempt.
 */
package com.lorroto.personal.collect;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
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

public class ShopCollectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,LoadMoreListView.OnLoadMore,ShopCollectAdapter.OnCancelComentLister{
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;

    /**
     * 1-based page number sent with each request; page 1 means "replace everything", any higher
     * value means "append".
     */
    private int page;
    /**
     * The adapter is built over this list, so removals and appends made here are followed by
     * notifyDataSetChanged to update the rows.
     */
    private List<ShopCollectResult.DataBeanX.DataBean> list;
    private ShopCollectAdapter collectAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_seekscreen_vp;
    }

    @Override
    protected void initViewsAndEvents(View view) {

        listView = (LoadMoreListView) view.findViewById(R.id.seekscreen_vp_lv);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.seekscreen_swip_index);
    }

    /**
     * Uses listView and swip, so it has to run after initViewsAndEvents has looked them up; the
     * progress dialog shown here is dismissed by either callback of getrequestSeek.
     */
    @Override
    public void initData() {
        list = new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        page = 1;
        getrequestSeek();
    }

    /**
     * 数据获取
     */
    private void getrequestSeek() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", getParam("id", 0) + "");
        map.put("page",  page+"");
        VolleyRequestUtil.RequestPost(getActivity(),"http://api.shop.example/Api/member/shop_collection",
                "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        ShopCollectResult shopCollectResult = new Gson().fromJson(result,ShopCollectResult.class);
                        if(shopCollectResult.getCode()==200) {
                            // A first-page answer replaces the list object and creates a new
                            // adapter, so a refresh discards every earlier row instead of merging
                            // with it.
                            if (page == 1) {
                                list = shopCollectResult.getData().getData();
                                collectAdapter = new ShopCollectAdapter(getActivity(),list,R.layout.item_seekscreen_vp_lv);
                                listView.setAdapter(collectAdapter);
                                collectAdapter.setCancelComentLister(ShopCollectFragment.this);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
                                        // The clicked position indexes the same list the adapter
                                        // was built over, so the row and the opened shop match.
                                        intent.putExtra("shop_id", list.get(position).getShop_id());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // Later pages add each returned entry to the end of the existing
                                // list, keeping earlier pages in place.
                                for (int i = 0; i < shopCollectResult.getData().getData().size(); i++) {
                                    list.add(shopCollectResult.getData().getData().get(i));
                                    collectAdapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            MethodUtil.showToast(shopCollectResult.getMsg(),getActivity());
                        }
                        // The dialog is dismissed whether or not the code was 200.
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error,getActivity()),getActivity());
                        DialogUitl.dismissProgressDialog();
                        // Undoes loadMore's increment: if page went from 2 to 3 and the request
                        // fails, page drops back to 2, so the next loadMore asks for page 3 again;
                        // page 1 is never lowered.
                        if (page != 1) {
                            page -= 1;
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing first and notifying the adapter, when one exists, empties the rows before the
        // new first page arrives.
        list.clear();
        if (collectAdapter != null) {
            collectAdapter.notifyDataSetChanged();
        }
        getrequestSeek();
        // The refresh spinner is stopped after a fixed 2 seconds, independent of when the response
        // comes back, and only if the layout is still shown.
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
        // The page is raised at once, but the request is sent after a 2-second delay;
        // onLoadComplete is called right after the request is issued, not when its answer arrives.
        page+=1;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequestSeek();
                listView.onLoadComplete();
            }
        }, 2000l);
    }

    /**
     * Called by the adapter after the server confirms a cancel; position is the row index the
     * adapter bound, so it removes the matching entry from the shared list.
     */
    @Override
    public void cancel(int position) {

        list.remove(position);
        collectAdapter.notifyDataSetChanged();
    }
}
