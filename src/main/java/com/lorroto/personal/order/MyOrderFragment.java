/*
 * Shows a paged list of the member's orders filtered by a status type, in an expandable list with
 * every order expanded to show its goods. The type travels through the fragment arguments; list
 * and children are created in initData and then filled in place by getrequestOrder, which appends
 * each returned order and maps its id to its goods. The first page builds a MyOrderAdapter over
 * those same collections, while later pages only notify it. Resume, pull-to-refresh and the
 * adapter's orderLister callback all reset to page 1 and clear list before fetching again, and
 * load-more raises the page by one.
 */
package com.lorroto.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.PullToRefreshLayout;
import com.lorroto.widget.pullableview.PullableExpandableListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, MyOrderAdapter.orderLister {
    private PullableExpandableListView expandableListView;
    private List<MyOrderResult.DataBeanX.DataBean> list;
    private Map<Integer, List<MyOrderResult.DataBeanX.DataBean.GoodsBean>> children;
    private PullToRefreshLayout toRefreshLayout;
    /**
     * Page number sent with each request; starts at 1, raised by onLoadMore and reset to 1 on
     * every reload.
     */
    private int page;

    private int type = 0;

    public MyOrderFragment() {
    }

    /**
     * Writes type into the arguments, which initViewsAndEvents reads back; a fragment built with
     * the empty constructor and no arguments would get null from getArguments() there.
     */
    public MyOrderFragment(int type) {
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    public static MyOrderFragment newInstance(int type) {
        return new MyOrderFragment(type);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_myorder;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Reading type from arguments rather than relying on the field keeps the filter when the
        // fragment is re-created.
        type = getArguments().getInt("type");
        toRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.myorder_layout);
        expandableListView = (PullableExpandableListView) view.findViewById(R.id.myorder_view);
        toRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        children = new HashMap<>();
        // The progress dialog is dismissed by both request callbacks.
        DialogUitl.showProgressDialog(getActivity(), "加载中...");
        page = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in payment, review or detail
        // screens appear; clearing list first stops page 1 from being appended after old rows,
        // while children is kept and its entries overwritten by id.
        page = 1;
        MyOrderFragment.this.list.clear();
        getrequestOrder();
    }

    private void getrequestOrder() {
        if (myOrderAdapter != null) {
            myOrderAdapter.notifyDataSetChanged(); // the callers may have emptied the list for a reload
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", PreferencesUtil.getInstance(getActivity()).getParam("id", 0) + "");
        // status carries the fragment's type, the same value the adapter uses to pick buttons.
        params.put("status", type + "");
        params.put("page", page + "");
        VolleyRequestUtil.RequestPost(getActivity(), "https://app.shop.example/Api/order/lists", "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        MyOrderResult myOrderResult = new Gson().fromJson(result, MyOrderResult.class);
                        if (myOrderResult.getCode() == 200) {
                            // Each order is appended to list and its goods stored under its id,
                            // the key the adapter uses for child rows; if an id comes twice, the
                            // later goods list wins.
                            for (int i = 0; i < myOrderResult.getData().getData().size(); i++) {
                                list.add(myOrderResult.getData().getData().get(i));
                                children.put(myOrderResult.getData().getData().get(i).getId(), myOrderResult.getData().getData().get(i).getGoods());
                            }
                            toRefreshLayout.setVisibility(View.VISIBLE);
                            // Page 1 creates a new adapter over the same list and map and
                            // registers this fragment for reload callbacks; later pages notify the
                            // existing adapter and end the load-more gesture after a 2-second
                            // delay.
                            if (page == 1) {
                                myOrderAdapter = new MyOrderAdapter(list,
                                        children, getActivity(), type);
                                myOrderAdapter.setOrderLister(MyOrderFragment.this);
                                expandableListView.setAdapter(myOrderAdapter);
                            } else {
                                myOrderAdapter.notifyDataSetChanged();
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // 千万别忘了告诉控件刷新完毕了哦！
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                };
                                // 延迟2000ms发送消息
                                handler.sendEmptyMessageDelayed(0, 2000);

                            }
                            // Expands every group, including newly appended ones, because child
                            // rows show only under expanded groups.
                            for (int i = 0; i < myOrderAdapter.getGroupCount(); i++) {
                                expandableListView.expandGroup(i);
                            }

                            // Tapping any goods row opens the details of its group's order,
                            // passing the id as an int extra; returning true marks the click as
                            // handled.
                            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                    Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                    intent.putExtra("order_id", list.get(groupPosition).getId());
                                    startActivity(intent);
                                    return true;
                                }
                            });

                        } else {
                            // A non-200 code on page 1 hides the whole list; on later pages it
                            // reports a load-more failure after the same 2-second delay.
                            if (page == 1) {
                                toRefreshLayout.setVisibility(View.GONE);
                            } else if (page > 1) {
                                // 实例化Handler
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // 千万别忘了告诉控件刷新完毕了哦！
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                    }
                                };
                                // 延迟2000ms发送消息
                                handler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }
                        DialogUitl.dismissProgressDialog();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                        DialogUitl.dismissProgressDialog();
                        // A failed later page steps the counter back so the next load-more asks
                        // for the same page, e.g. page 3 fails, page returns to 2, and the next
                        // onLoadMore asks for 3 again.
                        if (page > 1) {
                            page--;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                });
    }

    private MyOrderAdapter myOrderAdapter;
    /**
     * Kept from the last onLoadMore so the request callbacks can end that gesture.
     */
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Restarts from page 1 and marks the refresh done after 2 seconds, whatever the request
        // returns.
        page = 1;
        list.clear();
        getrequestOrder();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }


    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        if (myOrderAdapter == null) { // no page has come yet, so there is no next one
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            return;
        }
        // Only raised once an adapter exists, i.e. once page 1 has loaded.
        page++;
        getrequestOrder();
    }

    @Override
    public void isUpdata(boolean isupdata) {
        if (isupdata) {
            page = 1;
            list.clear();
            getrequestOrder();
        }
    }
}
