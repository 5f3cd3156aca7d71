/*
 * Shows the signed-in member's exchange records in a list with pull-to-refresh and load-more
 * paging. inView registers this activity as both listeners and fires the first request. Each
 * request posts the current page and the stored member id, and appends the returned records to
 * recodelist, the one list shared across pages. Refresh resets page to 1 and empties the list
 * before requesting again. Load-more moves page forward and requests after a delay.
 */
package com.lorroto.home.experience;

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
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.home.conversionarea.ConversionRecodeAdapter;
import com.lorroto.home.conversionarea.ConversionRecodeResult;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversionRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    private ImageButton backbtn;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private List<ConversionRecodeResult.DataBeanX.DataBean> recodelist;
    private ConversionRecodeAdapter recodeAdapter;
    /**
     * One-based page number sent with each request; refresh sets it back to 1 and load-more
     * increments it before its delayed request runs.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experienceconversion);
        backbtn = (ImageButton) findViewById(R.id.experienceconversion_back);
        listView = (LoadMoreListView) findViewById(R.id.experienceconversion_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.experienceconversion_swip_index);
        inView();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(ConversionRecordActivity.this);
            }
        });
    }

    private void inView() {
        // Created before the first request so success callbacks always have a list to append to.
        recodelist = new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        getrequestrecode();
    }

    /**
     * 获取兑换记录列表
     */
    private void getrequestrecode() {
        Map<String ,String> params = new HashMap<>();
        params.put("page",""+page);
        // The member id comes from preferences with 0 as the default and is turned into a string,
        // so a missing id is sent as "0".
        params.put("member_id",""+ PreferencesUtil.getInstance(context).getParam("id",0));
        VolleyRequestUtil.RequestPost(context, "http://api.mall-service.example/Api/goods/exchange_log/type/2", "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ConversionRecodeResult recodeResult = new Gson().fromJson(result,ConversionRecodeResult.class);
                if(recodeResult.getCode() == 200){
                    // Records are appended, not replaced: page 2 with 10 items after 10 on page 1
                    // leaves 20 in recodelist.
                    for (int i = 0;i<recodeResult.getData().getData().size();i++){
                        recodelist.add(recodeResult.getData().getData().get(i));
                    }
                    // A new adapter is built on every successful page over the whole accumulated
                    // list.
                    recodeAdapter = new ConversionRecodeAdapter(BaseActivity.context,recodelist,listView,2);
                }else {
                    MethodUtil.showToast(recodeResult.getMsg(),BaseActivity.context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,BaseActivity.context),BaseActivity.context);
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        // Clearing first keeps refreshed rows from being added after the old ones.
        recodelist.clear();
        getrequestrecode();
        // The spinner stops on a fixed 2000 ms timer, not when the response arrives.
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
     * 上拉加载更多
     */
    @Override
    public void loadMore() {
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequestrecode();
                // onLoadComplete runs right after the request is queued, before its response is
                // handled.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
