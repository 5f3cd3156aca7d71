/*
 * Shows a paged list of team member details for one level and child_id, filled from POST requests.
 * The two constructor values go into the argument Bundle, so initViewsAndEvents can read them back
 * even when the fragment is rebuilt through the empty constructor. initData creates the shared
 * dataBeen list and its adapter, shows a progress dialog and asks for page 1. getrequest appends
 * each good page to that same list, so onRefresh clears the list and resets page to 1 first, while
 * loadMore raises page and fetches after a 2000 ms delay.
 */
package com.lorroto.personal.myteam;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队详情页像碎片类
 */

public class TeamDetailsFragment extends BaseFragment implements  SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {

    private SwipeRefreshLayout swip;
    private LoadMoreListView listView;
    private TeamDetailsAdapter teamDetailsAdapter;
    private List<TeamDetailsResult.DataBeanX.DataBean> dataBeen;
    private int level, child_id;
    /**
     * 1-based page number sent with each request; set to 1 by initData and onRefresh and raised by
     * one in loadMore.
     */
    private int page;

    public TeamDetailsFragment() {
    }

    public TeamDetailsFragment(int level,int child_id) {
        this.level = level;
        this.child_id=child_id;
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("child_id", child_id);
        setArguments(bundle);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_seekscreen_vp;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Read from the arguments rather than the fields, because an instance made through the
        // empty constructor only gets its values from the Bundle.
        level = getArguments().getInt("level");
        child_id = getArguments().getInt("child_id");
        listView = (LoadMoreListView) view.findViewById(R.id.seekscreen_vp_lv);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.seekscreen_swip_index);
    }

    @Override
    public void initData() {
        dataBeen=new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        // 设置下拉刷新的按钮的颜色
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        teamDetailsAdapter=new TeamDetailsAdapter(getActivity(),dataBeen,R.layout.item_teamdetailsfragment_lv);
        listView.setAdapter(teamDetailsAdapter);
        // Closed again in both the success and the error callback of getrequest.
        DialogUitl.showProgressDialog(getActivity(),"加载中...");
        page=1;
        getrequest();
    }
    private void getrequest() {
        Map<String,String> map=new HashMap<>();
        map.put("page", "" + page);
        // Each value becomes text by joining it to an empty string; member_id falls back to 0 when
        // getParam has no "id".
        map.put("member_id",  "" + getParam("id", 0));
        map.put("level", "" + level);
        map.put("child_id", "" + child_id);
        VolleyRequestUtil.RequestPost(getActivity(), "http://app.example/Api/member/rec_member_details", "tag", map, new VolleyListenerInterface(VolleyListenerInterface.mListener,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                TeamDetailsResult teamDetailsResult=new Gson().fromJson(result, TeamDetailsResult.class);
                // Any code other than 200 only shows the server's message and leaves the list as
                // it was.
                if (teamDetailsResult.getCode()==200){
                    // Items are appended, not swapped in: page 1 with 10 items and then page 2
                    // with 10 leaves 20 rows.
                    for (int i=0;i<teamDetailsResult.getData().getData().size();i++){
                        dataBeen.add(teamDetailsResult.getData().getData().get(i));
                    }
                    teamDetailsAdapter.notifyDataSetChanged();
                }else {
                    MethodUtil.showToast(teamDetailsResult.getMsg(),getActivity());
                }
                // Runs whatever the code was, so the dialog from initData never stays open after a
                // response.
                DialogUitl.dismissProgressDialog();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,getActivity()),getActivity());
                DialogUitl.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        page=1;
        // Cleared before the request so that the new page 1 is not appended below the old rows.
        dataBeen.clear();
        teamDetailsAdapter.notifyDataSetChanged();
        getrequest();

        // The spinner is stopped after a fixed 2000 ms, not when the response comes; the isShown
        // check skips this if the view is no longer visible.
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
        // Raised before the delayed call, so the first load-more asks for page 2.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequest();
                // Called as soon as the request is queued, not when its response arrives.
                listView.onLoadComplete();
            }
        }, 2000);

    }
}
