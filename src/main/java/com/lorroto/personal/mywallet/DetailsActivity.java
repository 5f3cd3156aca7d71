/*
 * Shows a paged account log for one of six record kinds chosen by the "type" intent extra. inData
 * maps that kind to a title, an adapter bound to its own list, and an endpoint, then requests page
 * 1. getrequest posts the member id and current page, then branches on the same type to parse the
 * response and append rows to the matching list. loadMore advances the shared page counter and
 * repeats the request after two seconds. onRefresh only clears the swipe spinner.
 */
package com.lorroto.personal.mywallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.personal.mywallet.adapter.BaoXianDetailsAdapter;
import com.lorroto.personal.mywallet.adapter.ChuBeiDetailsAdapter;
import com.lorroto.personal.mywallet.adapter.DaiFanDetailsAdapter;
import com.lorroto.personal.mywallet.adapter.GuQuanDetailsAdapter;
import com.lorroto.personal.mywallet.adapter.JiJinDetailsAdapter;
import com.lorroto.personal.mywallet.adapter.YiFanDetailsAdapter;
import com.lorroto.personal.mywallet.result.BaoXianDetailsResult;
import com.lorroto.personal.mywallet.result.ChuBeiDetailsResult;
import com.lorroto.personal.mywallet.result.DaiFanDetailsResult;
import com.lorroto.personal.mywallet.result.GuQuanDetailsResult;
import com.lorroto.personal.mywallet.result.JiJinDetailsResult;
import com.lorroto.personal.mywallet.result.YiFanDetailsResult;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 列表页面的明细
 */
public class DetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {
    private ImageButton backbtn;
    private SwipeRefreshLayout swip;
    private LoadMoreListView listView;
    private TextView titletext;

    /**
     * inData creates just the adapter matching type; the other five stay null.
     */
    private YiFanDetailsAdapter yiFanDetailsAdapter;
    private DaiFanDetailsAdapter daiFanDetailsAdapter;
    private ChuBeiDetailsAdapter chuBeiDetailsAdapter;
    private GuQuanDetailsAdapter guQuanDetailsAdapter;
    private JiJinDetailsAdapter jiJinDetailsAdapter;
    private BaoXianDetailsAdapter baoXianDetailsAdapter;

    /**
     * Each list is passed to its adapter by reference, so rows appended in onMySuccess appear
     * after notifyDataSetChanged without rebinding.
     */
    private List<YiFanDetailsResult.DataBeanX.DataBean> yifanlist;
    private List<DaiFanDetailsResult.DataBeanX.DataBean> daifanlist;
    private List<ChuBeiDetailsResult.DataBeanX.DataBean> chubeilist;
    private List<GuQuanDetailsResult.DataBeanX.DataBean> guquanlist;
    private List<JiJinDetailsResult.DataBeanX.DataBean> jijinlist;
    private List<BaoXianDetailsResult.DataBeanX.DataBean> baoxianlist;
    /**
     * Set once in inData, then reread by getrequest's callback and loadMore to pick the result
     * class and endpoint.
     */
    private String type;
    /**
     * Starts at 1 for the first request. Only loadMore changes it, and it is never reset.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deatails);
        backbtn = (ImageButton) findViewById(R.id.mywalletdetails_back);
        listView = (LoadMoreListView) findViewById(R.id.mywalletdetails_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.mywalletdetails_swip_index);
        titletext = (TextView) findViewById(R.id.mywalletdetails_title);
        inView();
    }

    private void inView() {
        // The lists must exist before inData, because adapters are constructed with these exact
        // instances.
        yifanlist = new ArrayList<>();
        daifanlist = new ArrayList<>();
        chubeilist = new ArrayList<>();
        jijinlist = new ArrayList<>();
        guquanlist = new ArrayList<>();
        baoxianlist = new ArrayList<>();
        // This activity receives both the load-more trigger and the pull-to-refresh callback.
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(DetailsActivity.this);
            }
        });
        // Called last, after the lists and listeners are in place, because it starts the first
        // request.
        inData();
    }

    private void inData() {
        // Any value outside the six handled kinds sets no title or adapter and sends no request.
        type = getIntent().getStringExtra("type");
        if (type.equals("daifan")) {
            titletext.setText("天元宝记录");
            daiFanDetailsAdapter = new DaiFanDetailsAdapter(context, daifanlist, R.layout.item_mywalletdetails);
            listView.setAdapter(daiFanDetailsAdapter);
            // The endpoint path ends in the record kind. The same mapping is repeated in loadMore,
            // so the two must change together.
            getrequest("https://api.shop.example/Api/member/account_log/type/return_point");
        } else if (type.equals("yifan")) {
            titletext.setText("地元宝记录");
            yiFanDetailsAdapter = new YiFanDetailsAdapter(context, yifanlist, R.layout.item_mywalletdetails);
            listView.setAdapter(yiFanDetailsAdapter);
            getrequest("https://api.shop.example/Api/member/account_log/type/point");
        } else if (type.equals("chubei")) {
            titletext.setText("储备元宝记录");
            chuBeiDetailsAdapter = new ChuBeiDetailsAdapter(context, chubeilist, R.layout.item_mywalletdetails);
            listView.setAdapter(chuBeiDetailsAdapter);
            getrequest("https://api.shop.example/Api/member/account_log/type/reserve_point");
        } else if (type.equals("gufen")) {
            titletext.setText("持有股权记录");
            guQuanDetailsAdapter = new GuQuanDetailsAdapter(context, guquanlist, R.layout.item_mywalletdetails);
            listView.setAdapter(guQuanDetailsAdapter);
            getrequest("https://api.shop.example/Api/member/account_log/type/stock");
        } else if (type.equals("cishan")) {
            titletext.setText("慈善基金记录");
            jiJinDetailsAdapter = new JiJinDetailsAdapter(context, jijinlist, R.layout.item_mywalletdetails);
            listView.setAdapter(jiJinDetailsAdapter);
            getrequest("https://api.shop.example/Api/member/account_log/type/love_fund");
        } else if (type.equals("baoxian")) {
            titletext.setText("保险理财记录");
            baoXianDetailsAdapter = new BaoXianDetailsAdapter(context, baoxianlist, R.layout.item_mywalletdetails);
            listView.setAdapter(baoXianDetailsAdapter);
            getrequest("https://api.shop.example/Api/member/account_log/type/insurance");
        }
    }

    private void getrequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // The stored id is unboxed to int before being concatenated. Page is the current counter,
        // so the caller must update it before calling.
        params.put("member_id", "" + (int) getParam("id", 0));
        params.put("page", "" + page);
        VolleyRequestUtil.RequestPost(context, url, "tag", params,
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // Repeats inData's branching so that each JSON shape is parsed into the
                        // result class matching the active adapter.
                        if (type.equals("daifan")) {
                            DaiFanDetailsResult daiFanDetailsResult = new Gson().fromJson(result, DaiFanDetailsResult.class);
                            // The code is compared as a string. Any other code adds nothing and
                            // shows no message.
                            if (daiFanDetailsResult.getCode().equals("200")) {
                                // Rows are appended in server order and the list is never cleared,
                                // so pages accumulate. For example, 10 rows from page 1 plus 10
                                // from page 2 leave 20 rows.
                                for (int i = 0; i < daiFanDetailsResult.getData().getData().size(); i++) {
                                    daifanlist.add(daiFanDetailsResult.getData().getData().get(i));
                                }
                                // Notified once after the whole page is added, rather than per
                                // row.
                                daiFanDetailsAdapter.notifyDataSetChanged();
                            }
                        } else if (type.equals("yifan")) {
                            YiFanDetailsResult yiFanDetailsResult = new Gson().fromJson(result, YiFanDetailsResult.class);
                            if (yiFanDetailsResult.getCode().equals("200")) {
                                for (int i = 0; i < yiFanDetailsResult.getData().getData().size(); i++) {
                                    yifanlist.add(yiFanDetailsResult.getData().getData().get(i));
                                }
                                yiFanDetailsAdapter.notifyDataSetChanged();
                            }
                        } else if (type.equals("chubei")) {
                            ChuBeiDetailsResult chuBeiDetailsResult = new Gson().fromJson(result, ChuBeiDetailsResult.class);
                            if (chuBeiDetailsResult.getCode().equals("200")) {
                                for (int i = 0; i < chuBeiDetailsResult.getData().getData().size(); i++) {
                                    chubeilist.add(chuBeiDetailsResult.getData().getData().get(i));
                                }
                                chuBeiDetailsAdapter.notifyDataSetChanged();
                            }
                        } else if (type.equals("gufen")) {
                            GuQuanDetailsResult guQuanDetailsResult = new Gson().fromJson(result, GuQuanDetailsResult.class);
                            if (guQuanDetailsResult.getCode().equals("200")) {
                                for (int i = 0; i < guQuanDetailsResult.getData().getData().size(); i++) {
                                    guquanlist.add(guQuanDetailsResult.getData().getData().get(i));
                                }
                                guQuanDetailsAdapter.notifyDataSetChanged();
                            }
                        } else if (type.equals("cishan")) {
                            JiJinDetailsResult jiJinDetailsResult = new Gson().fromJson(result, JiJinDetailsResult.class);
                            if (jiJinDetailsResult.getCode().equals("200")) {
                                for (int i = 0; i < jiJinDetailsResult.getData().getData().size(); i++) {
                                    jijinlist.add(jiJinDetailsResult.getData().getData().get(i));
                                }
                                jiJinDetailsAdapter.notifyDataSetChanged();
                            }
                        } else if (type.equals("baoxian")) {
                            BaoXianDetailsResult baoXianDetailsResult = new Gson().fromJson(result, BaoXianDetailsResult.class);
                            if (baoXianDetailsResult.getCode().equals("200")) {
                                for (int i = 0; i < baoXianDetailsResult.getData().getData().size(); i++) {
                                    baoxianlist.add(baoXianDetailsResult.getData().getData().get(i));
                                }
                                baoXianDetailsAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Network or server errors surface only as a toast; the list keeps its
                        // current rows.
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A Handler made here posts to the main thread, so the delayed Runnable can touch the
        // views directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the spinner is cleared after 2000 ms. The lists and the page counter keep
                // their contents.
                if (swip.isShown()) swip.setRefreshing(false);
            }
        }, 2000);
    }

    // 加载更多
    @Override
    public void loadMore() {
        // Incremented before the delayed request, so the first load-more asks for page 2, the next
        // for page 3.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The type-to-endpoint mapping must match inData so later pages come from the same
                // log as page 1.
                if (type.equals("daifan")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/return_point");
                } else if (type.equals("yifan")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/point");
                } else if (type.equals("chubei")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/reserve_point");
                } else if (type.equals("gufen")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/stock");
                } else if (type.equals("cishan")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/love_fund");
                } else if (type.equals("baoxian")) {
                    getrequest("https://api.shop.example/Api/member/account_log/type/insurance");
                }
                // Runs right after the request is queued. The new rows arrive later, in
                // onMySuccess.
                listView.onLoadComplete();
            }
        }, 2000);
    }
}
