/*
 * Shows the signed-in member's team: a header with name, rank, avatar and three level counts, and
 * a paged list of members below it. On start it fetches the header info, and only a reply with
 * code 200 triggers the request for the first page of members, so the list stays empty if the
 * header call fails. Pull-to-refresh and load-more share the page counter and the list: refresh
 * resets both and fetches page 1, while load-more advances the page and appends. Each reply is
 * parsed with Gson, and any other code or a network error is shown as a toast.
 */
package com.lorroto.personal.myteam;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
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

/**
 * 描述 我的团队信息
 */
public class MyTeamActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    private ImageButton backbtn, shopteam;
    private RoundedImageView roundedImageView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    private TextView tv_nickname, tv_rank, tv_one, tv_two, tv_three;
    /**
     * Backing rows shared with the adapter; member requests append to it and refresh clears it.
     */
    private List<MyTeamResult.DataBeanX.DataBean> list;
    private MyTeamAdapter myTeamAdapter;
    /**
     * Next page number to request; starts at 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myteam);
        backbtn = (ImageButton) findViewById(R.id.myteam_back);
        shopteam = (ImageButton) findViewById(R.id.myteam_shopteam);
        roundedImageView = (RoundedImageView) findViewById(R.id.myteam_img);
        listView = (LoadMoreListView) findViewById(R.id.myteam_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.myteam_swip_index);

        tv_nickname = (TextView) findViewById(R.id.myteam_name);
        tv_rank = (TextView) findViewById(R.id.myteam_rank);
        tv_one = (TextView) findViewById(R.id.myteam_one);
        tv_two = (TextView) findViewById(R.id.myteam_two);
        tv_three = (TextView) findViewById(R.id.myteam_three);

        inView();
    }

    private void inView() {
        roundedImageView.setCornerRadius(100);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        list = new ArrayList<>();
        // The adapter holds this same list, so adding to list and then calling
        // notifyDataSetChanged is how new rows appear.
        myTeamAdapter = new MyTeamAdapter(context, list, R.layout.item_myteam_lv);
        listView.setAdapter(myTeamAdapter);
        listView.setLoadMoreListen(this);

        swip.setOnRefreshListener(this);
//        设置进度条颜色变化
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);


        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(MyTeamActivity.this);
            }
        });

        shopteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTeamActivity.this.startActivity(TeamShopActivity.class);
            }
        });

        // Starts the chain: header info first, then the first member page from its success
        // callback.
        getrequestInfo();
    }


    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        // Every parameter is sent as text, so numbers are joined with "" to become strings.
        params.put("member_id", getParam("id", 0) + "");
        params.put("page", page + "");

        VolleyRequestUtil.RequestPost(context, "https://api.mall.example/Api/member/rec_member", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyTeamResult myTeamResult = new Gson().fromJson(result, MyTeamResult.class);
                if (myTeamResult.getCode() == 200) {
                    // Appends the page's rows in order instead of replacing them, so pages
                    // accumulate; after page 1 with 10 rows and page 2 with 10 rows, the list
                    // holds 20.
                    for (int i = 0; i < myTeamResult.getData().getData().size(); i++) {
                        list.add(myTeamResult.getData().getData().get(i));
                    }
                    myTeamAdapter.notifyDataSetChanged();
                } else {
                    MethodUtil.showToast(myTeamResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }

    private void getrequestInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", getParam("id", 0) + "");
        // Sent empty here, while TeamDetailsActivity sends a member's id in this same field.
        params.put("child_id", "");

        VolleyRequestUtil.RequestPost(context, "https://api.mall.example/Api/member/rec_member_info", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyTeamInfoResult myTeamInfoResult = new Gson().fromJson(result, MyTeamInfoResult.class);
                if (myTeamInfoResult.getCode() == 200) {
                    tv_nickname.setText(myTeamInfoResult.getData().getUser_name());
                    tv_rank.setText(myTeamInfoResult.getData().getRank_name());
                    // The three level totals fill the header counters, converted to text for
                    // setText.
                    tv_one.setText(myTeamInfoResult.getData().getTotal().getLevel1() + "");
                    tv_two.setText(myTeamInfoResult.getData().getTotal().getLevel2() + "");
                    tv_three.setText(myTeamInfoResult.getData().getTotal().getLevel3() + "");
                    VolleyRequestUtil.getImg(context, myTeamInfoResult.getData().getFace_path(), roundedImageView);
                    // The member list is requested only after the header reply succeeds.
                    getrequest();
                } else {
                    MethodUtil.showToast(myTeamInfoResult.getMsg(), context);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Resets to page 1 and empties the rows before fetching, so refreshed data is not appended
        // to old rows.
        page = 1;
        list.clear();
        myTeamAdapter.notifyDataSetChanged();
        getrequest();
        // The spinner is stopped after a fixed 2000 ms, independent of when the reply arrives, and
        // only if the layout is shown.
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
        // The page advances before the request; from page 1 this asks for page 2 and appends its
        // rows.
        page++;
        getrequest();
        // The footer's loading state ends after a fixed 2000 ms rather than when the reply
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onLoadComplete();
            }
        }, 2000);
    }

}
