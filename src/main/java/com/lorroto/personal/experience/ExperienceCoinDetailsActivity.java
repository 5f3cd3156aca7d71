/*
 * Shows the member's experience coin log as a paged list with pull-to-refresh and load-more.
 * dataBeen is the list the adapter was built on, so getrequest() appends each page's rows to it
 * and then notifies the adapter. page holds the number sent with the next request: refresh resets
 * it to 1 and clears the list, load-more raises it by one, and a failed request lowers it again
 * unless it is already 1.
 */
package com.lorroto.personal.experience;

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
import com.lorroto.R;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperienceCoinDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    /**
     * Page to ask for next; it starts at 1 and getrequest() reads it when building its parameters.
     */
    private int page = 1;
    private ImageButton backbtn;
    private LoadMoreListView listView;
    private ExperienceCoinDetailsAdapter coinAdapter;
    private List<ExperienceCoinDetailsResult.DataBeanX.DataBean> dataBeen;
    private SwipeRefreshLayout swip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiencecoindetails);
        backbtn = (ImageButton) findViewById(R.id.experiencecoindetails_back);
        listView = (LoadMoreListView) findViewById(R.id.experiencecoindetails_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.experiencecoindetails_swip_index);
        inView();

    }

    private void inView() {
        // The adapter keeps this same list, so later add and clear calls on dataBeen change what
        // the list view shows once notifyDataSetChanged runs.
        dataBeen=new ArrayList<>();
        coinAdapter=new ExperienceCoinDetailsAdapter(context,dataBeen,R.layout.item_mywalletdetails);

        listView.setAdapter(coinAdapter);
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(ExperienceCoinDetailsActivity.this);
            }
        });

        getrequest();

    }

    private void getrequest() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", (Integer) (getParam("id", 0)) + "");
        params.put("page", page + "");
        VolleyListenerInterface listenerInterface = new VolleyListenerInterface(VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ExperienceCoinDetailsResult coinResult = new Gson().fromJson(result, ExperienceCoinDetailsResult.class);
                if (coinResult.getCode() == 200){
                    // Rows are appended, not replaced, so page 2's rows follow page 1's; a non-200
                    // code shows the message without changing page.
                    for (int i = 0; i <coinResult.getData().getData().size() ; i++) {
                        dataBeen.add(coinResult.getData().getData().get(i));
                    }
                    coinAdapter.notifyDataSetChanged();
                }else {
                    MethodUtil.showToast(coinResult.getMsg(),context);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,context),context);
                // Undoes the increment from loadMore, so the next scroll asks for the same page
                // again; for example, a failed page 3 leaves page at 2.
                if (page != 1) {
                    page--;
                }
            }
        };
        VolleyRequestUtil.RequestPost(context, "http://app.mall.example/Api/member/account_log/type/exp_coins",
                "tag", params, listenerInterface);

    }

    @Override
    public void onRefresh() {
        page = 1;
        dataBeen.clear();
        coinAdapter.notifyDataSetChanged();
        getrequest();
        // The spinner is stopped after a fixed 2 seconds rather than when the reply arrives.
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
        page++;
        // After a 2-second delay the request is sent and the footer is marked complete straight
        // away, before the reply comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequest();
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
