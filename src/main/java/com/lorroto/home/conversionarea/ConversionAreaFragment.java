/*
 * Supplies one page of the pager, chosen by an index of 0, 1 or 2 kept in the fragment arguments.
 * Pages 0 and 1 inflate a swipe-refresh layout around a load-more list and fetch paged data using
 * a page counter. Page 0 shows goods through ConversionCommodityAdapter, and page 1 shows the
 * member's records through ConversionRecodeAdapter. Page 2 builds a bare WebView and fills it with
 * HTML from the server. initData starts a load each time the page becomes visible, onRefresh
 * resets to page 1, loadMore advances the page, and each response appends to the current list.
 */
package com.lorroto.home.conversionarea;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.MethodUtil;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.experience.ExperienceDetailsActivity;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversionAreaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore{

    /**
     * Holds 0, 1 or 2; initData and onCreateView treat any value other than 0 or 1 as the web
     * page.
     */
    private int index;
    private SwipeRefreshLayout swip;
    private LoadMoreListView listView;
    /**
     * One-based page number sent with each list request; initData and onRefresh reset it to 1, and
     * loadMore raises it.
     */
    private int page = 1;
    private List<ConversionCommodityResult.DataBeanX.DataBean> commoditylist;
    private List<ConversionRecodeResult.DataBeanX.DataBean> recodelist;
    private View view;
    private WebView webView;

    public ConversionAreaFragment() {
    }

    /**
     * The index also goes into the arguments because the framework recreates a fragment through
     * the empty constructor, which leaves this field 0. onCreateView reads the index back from the
     * arguments.
     */
    public ConversionAreaFragment(int i) {
        this.index = i;
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        setArguments(bundle);
    }

    public static ConversionAreaFragment newInstance(int i) {
        return new ConversionAreaFragment(i);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Restoring the index from the arguments keeps a recreated page 1 or 2 from falling back
        // to page 0.
        index = getArguments().getInt("index");
        if (index!=2){
            this.view = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversionarea_vp, container, false);
            swip = (SwipeRefreshLayout) this.view.findViewById(R.id.conversionarea_swip_index);
            listView = (LoadMoreListView) this.view.findViewById(R.id.conversionarea_vp_lv);
            listView.setLoadMoreListen(this);
            swip.setOnRefreshListener(this);
            swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);
            view = this.view;
        }else {
            // Page 2 has no refresh or load-more, so swip and listView stay null for it and no
            // listeners are registered.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout layout = new FrameLayout(getActivity());
            layout.setLayoutParams(params);
            webView = new WebView(getActivity());
            layout.addView(webView);
            view  = layout;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time this page becomes the visible tab, so switching back to a tab reloads it
        // from page 1 into a fresh list.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    private void initData() {
        page = 1;
        if (index==0){
            // Because the list is fresh, the page 1 response below starts a new adapter that holds
            // only the newly fetched rows.
            commoditylist = new ArrayList<>();
            getrequest();
        }else if (index==1){
            recodelist = new ArrayList<>();
            getrequestrecode();
        }else {
            getrequestintroduce();
        }
    }

    /**
     * 获取商品列表
     */
    private ConversionCommodityAdapter commodityAdapter;
    private void getrequest(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page+"");
        VolleyRequestUtil.RequestPost(getActivity(), "http://app.shop.example/Api/goods/point_goods",
                "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // Guards against a response that arrives after the fragment is detached,
                        // when getActivity returns null and no context is left to build views or
                        // toasts.
                        if (getActivity() == null) {
                            return;
                        }
                        ConversionCommodityResult commodityResult = new Gson().fromJson(result, ConversionCommodityResult.class);
                        if (commodityResult.getCode() == 200) {
                            // Appends this page's items; for example, after page 1 brings 10 items
                            // and page 2 brings 10 more, the list holds 20.
                            for (int i = 0; i < commodityResult.getData().getData().size(); i++) {
                                commoditylist.add(commodityResult.getData().getData().get(i));
                            }
                            // Page 1 creates and installs the adapter over commoditylist. Later
                            // pages only notify it, because the adapter already wraps the list the
                            // items were appended to.
                            if (page == 1) {
                                commodityAdapter = new ConversionCommodityAdapter(getActivity(),
                                        commoditylist, R.layout.item_conversion_vp_lv);
                                listView.setAdapter(commodityAdapter);
                            } else {
                                commodityAdapter.notifyDataSetChanged();
                            }

                            // Position indexes commoditylist directly, and the item's id opens the
                            // details screen with type 1.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), ExperienceDetailsActivity.class);
                                    intent.putExtra("goods_id",commoditylist.get(position).getId());
                                    intent.putExtra("type",1);
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                    }
                });
    }

    /**
     * 兑换记录
     */
    private ConversionRecodeAdapter recodeAdapter;
    private void getrequestrecode(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page+"");
        // The member id comes from stored preferences, with 0 as the default argument, and is sent
        // as text.
        params.put("member_id", PreferencesUtil.getInstance(getActivity()).getParam("id",0)+"");

        VolleyRequestUtil.RequestPost(getActivity(), "http://app.shop.example/Api/goods/exchange_log/type/1",
                "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        if (getActivity() == null) {
                            return;
                        }
                        ConversionRecodeResult recodeResult = new Gson().fromJson(result, ConversionRecodeResult.class);
                        if (recodeResult.getCode() == 200) {
                            for (int i = 0; i < recodeResult.getData().getData().size(); i++) {
                                recodelist.add(recodeResult.getData().getData().get(i));
                            }

                            // The constructor installs itself on listView. Building a new adapter
                            // on each response rebinds the list view to the whole recodelist,
                            // including rows from earlier pages. Type 1 selects the first currency
                            // label and is passed on to the details screen.
                            recodeAdapter = new ConversionRecodeAdapter(getActivity(),
                                    recodelist,listView,1);
                        }else {
                            // A non-200 code shows the server's message, and recodelist keeps the
                            // rows it already had.
                            MethodUtil.showToast(recodeResult.getMsg(),getActivity());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                    }
                });
    }


    /**
     * 兑换介绍
     */
    private void getrequestintroduce(){
        VolleyRequestUtil.RequestGet(getActivity(), "http://app.shop.example/Api/goods/point_desc",
                "tag",
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        if (getActivity() == null) {
                            return;
                        }
                        IntroduceResult introduceResult = new Gson().fromJson(result, IntroduceResult.class);
                        if (introduceResult.getCode() == 200) {
                            // Image upload paths are rewritten to absolute addresses on the API
                            // host. The HTML is loaded with a null base URL, and relative paths
                            // would not resolve against it.
                            String html = introduceResult.getData().getContent().replace("/uploads/image/", "http://app.shop.example/uploads/image/");
                            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        }else {
                            MethodUtil.showToast(introduceResult.getMsg(),getActivity());
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
                    }
                });
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Only pages 0 and 1 reload. Each clears its list first so the page 1 response does not
        // duplicate rows.
        page = 1;
        if (index==0){
            commoditylist.clear();
            getrequest();
        }else if (index==1){
            recodelist.clear();
            getrequestrecode();
        }
        /**
         * 这里用一个handler延迟2s后结束刷新状态
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
            }
        }, 2000);
    }

    /**
     *上拉加载
     */
    @Override
    public void loadMore() {
        // The page number rises at once, but the request goes out 2 seconds later; for example,
        // from page 1 a pull sends page 2.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index==0){
                    getrequest();
                }else if (index==1){
                    getrequestrecode();
                }
                // The list's loading state ends as soon as the request is queued, because the
                // Volley call returns before its response arrives.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
