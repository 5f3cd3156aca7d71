/*
 * Runs the experience-coin area: it shows the member's coin balance, a rolling advert banner and a
 * paged list of goods priced in those coins. Startup requests are chained. inView calls
 * getrequestExper for the balance, and both its callbacks call getrequestAdvert, whose callbacks
 * both call getrequest for the goods page, so a failure at one step still lets the later ones run.
 * Goods from all pages gather in list, which the adapter and the item click handler share by
 * index. isFrist and banners tie banner rolling to onResume and onStop.
 */
package com.lorroto.home.experience;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.conversionarea.ConversionCommodityResult;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.personal.mywallet.result.MyWalletResult;
import com.lorroto.widget.ScreenUtils;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPager;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.pullableview.LoadMoreListView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验区
 */
public class ExperienceAreaActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    private ImageButton backbtn; //返回
    private AdBannerRollPagerView mBannerView;//轮播视图
    /**
     * Stays true until a non-empty banner set has been shown, so onResume does not start rolling
     * before then.
     */
    private boolean isFrist = true;
    private Button jilubtn;//兑换记录
    private Button getcoin;//获得体验币
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    /**
     * Holds goods from every loaded page in display order; item click positions index straight
     * into it.
     */
    private List<ConversionCommodityResult.DataBeanX.DataBean> list;
    /**
     * Starts as an empty list so onStop's size check works before the advert response arrives.
     */
    private List<AdvertResult.DataBean> banners;
    private ExperienceAreaAdapter areaAdapter;
    private TextView textView;
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiencearea);
        backbtn = (ImageButton) findViewById(R.id.experiencearea_back);
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.experiencearea_pager);
        jilubtn = (Button) findViewById(R.id.experiencearea_jilu);
        getcoin = (Button) findViewById(R.id.experiencearea_get);
        listView = (LoadMoreListView) findViewById(R.id.experiencearea_lv);
        swip = (SwipeRefreshLayout) findViewById(R.id.experiencearea_swip_index);
        textView = (TextView) findViewById(R.id.experiencearea_yiyanbi);
        inView();
    }

    private void inView() {
        // Shows the cached exp_coins preference at once; getrequestExper later replaces it with
        // the server value.
        textView.setText((String) getParam("exp_coins",""));
        list = new ArrayList<>();
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Each button gets its own MyClick instance, but all of them dispatch on the clicked
        // view's id, so they behave alike.
        backbtn.setOnClickListener(new MyClick());
        jilubtn.setOnClickListener(new MyClick());
        getcoin.setOnClickListener(new MyClick());
        banners = new ArrayList<>();
        // Only the first request of the chain starts here; adverts and goods follow from its
        // callbacks.
        getrequestExper();
    }


    private void showBannerView(final List<AdvertResult.DataBean> banners) {
        // With a null or empty list nothing is set up and isFrist stays true, so onResume never
        // starts rolling.
        if (banners != null && banners.size() > 0) {
            // The anonymous adapter reads the final parameter, the same list object
            // getrequestAdvert stored in banners.
            mBannerView.setAdapter(new AdBannerAdapter(){

                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public String getImageUrl(int position) {
                    return banners.get(position).getPicture_path();
                }
            });

            mBannerView.startRoll();
            isFrist = false;
            mBannerView.setOnBannerItemClickListener(new AdBannerRollPager.BannerItemClickListener() {
                @Override
                public void clickItem(int position) {
                    // The banner type picks the target screen and the extra key for its link id: 1
                    // article, 2 shop, 3 commodity (also passing type 1), 4 special topic; any
                    // other type opens nothing.
                    if(banners.get(position).getType()==1){
                        Intent intent = new Intent(BaseActivity.context, ArticleActivity.class);
                        intent.putExtra("article_id",banners.get(position).getLink_id());
                        startActivity(intent);
                    } else if(banners.get(position).getType()==2){
                        Intent intent = new Intent(BaseActivity.context, ShopDetailsActivity.class);
                        intent.putExtra("shop_id",banners.get(position).getLink_id());
                        startActivity(intent);
                    }else if(banners.get(position).getType()==3){
                        Intent intent = new Intent(BaseActivity.context, CommodityDtailsActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("commodity_id",banners.get(position).getLink_id());
                        startActivity(intent);
                    }else if(banners.get(position).getType()==4){
                        Intent intent = new Intent(BaseActivity.context, SpecialShopActivity.class);
                        intent.putExtra("topic_id",banners.get(position).getLink_id());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void getrequestAdvert() {
        VolleyRequestUtil.RequestGet(context, "http://api.mall-service.example/Api/goods/coins_advert", "tag",new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                AdvertResult advertResult = new Gson().fromJson(result,AdvertResult.class);
                if(advertResult.getCode() == 200){
                    // The field is replaced, not merged, so onStop checks whatever the latest
                    // response returned.
                    banners = advertResult.getData();
                    showBannerView(banners);
                }else {
                    MethodUtil.showToast(advertResult.getMsg(),BaseActivity.context);
                }
                // Called on both paths so the goods list loads even when adverts fail or return a
                // non-200 code.
                getrequest();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,BaseActivity.context),BaseActivity.context);
                getrequest();
            }
        });
    }

    /**
     * 获取体验区商品
     */
    private void getrequest() {
        Map<String ,String> params = new HashMap<>();
        params.put("page",""+page);
        VolleyRequestUtil.RequestPost(context, "http://api.mall-service.example/Api/goods/coins_goods", "tag", params,new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                ConversionCommodityResult commodityResult = new Gson().fromJson(result,ConversionCommodityResult.class);
                // A non-200 code here is dropped without a toast, unlike the other requests in
                // this screen.
                if(commodityResult.getCode() == 200){
                    // New items are appended to list; after a refresh the list was emptied first,
                    // so page 1 starts clean.
                    for (int i = 0;i<commodityResult.getData().getData().size();i++){
                        list.add(commodityResult.getData().getData().get(i));
                    }
                    // Page 1 builds and attaches a new adapter; later pages only notify the
                    // existing adapter, which was built from this same list object.
                    if(page == 1){
                        areaAdapter = new ExperienceAreaAdapter(BaseActivity.context,list,R.layout.item_conversion_vp_lv);
                        listView.setAdapter(areaAdapter);
                    }else {
                        areaAdapter.notifyDataSetChanged();
                    }
                    // The click listener is set again after every successful page; it reads list
                    // at click time, so positions match the current contents.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(BaseActivity.context,ExperienceDetailsActivity.class);
                            intent.putExtra("goods_id",list.get(position).getId());
                            intent.putExtra("type",2);
                            startActivity(intent);
                        }
                    });
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,BaseActivity.context),BaseActivity.context);
            }
        });
    }
    /**
     * Fetches article 19 and renders its content HTML into the dialog's WebView.
     */
    private void getrequestInfo(final WebView webView) {
        VolleyRequestUtil.RequestGet(context, "http://api.mall-service.example/Api/index/article/article_id/19", "tag",new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Here the code is compared as a string via getString, unlike the Gson results
                    // elsewhere that read it as an int.
                    if (jsonObject.getString("code").equals("200")){
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        // Relative image paths are rewritten to absolute ones on the API host,
                        // since the HTML is loaded with a null base URL and could not resolve them
                        // otherwise.
                        String html = dataobj.getString("content").replace("/uploads/image/","http://api.mall-service.example/uploads/image/");
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }else {
                        MethodUtil.showToast(jsonObject.getString("msg"),BaseActivity.context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
            }
        });
    }
    protected void showGetCoinDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_insure, null);
        WebView webView = (WebView) view.findViewById(R.id.insure_content);
        Button button = (Button) view.findViewById(R.id.insure_sure);
        TextView textView = (TextView) view.findViewById(R.id.insure_tietle);
        textView.setText("获得体验币");
        // The request is asynchronous, so the dialog appears first and the WebView fills in when
        // the response arrives.
        getrequestInfo(webView);
        final Dialog mDialog = new Dialog(this, R.style.dialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // Dialog size is a fraction of the screen: on a 1920 by 1080 screen the height is 1344 and
        // the width 864 pixels.
        p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.7); //高度设置为屏幕的0.7
        p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8); //宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        mDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rolling restarts only after showBannerView has run once with banners.
        if (!isFrist){
            mBannerView.startRoll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops rolling only when banners were loaded; with an empty list the roll was never
        // started.
        if(banners.size()!=0){
            mBannerView.stopRoll();
        }
    }

    /**
     * 获取体验币
     */
    private void getrequestExper() {
        Map<String ,String> params = new HashMap<>();
        // The stored id is cast to int before becoming the member_id string.
        params.put("member_id",""+(int)this.getParam("id",0));
        VolleyRequestUtil.RequestPost(context, "http://api.mall-service.example/Api/member/member_account", "tag",params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                MyWalletResult walletResult = new Gson().fromJson(result,MyWalletResult.class);
                if(walletResult.getCode() == 200){
                    // The server balance overwrites the cached value shown in inView.
                    textView.setText(""+walletResult.getData().getExp_coins());
                }else {
                    MethodUtil.showToast(walletResult.getMsg(),BaseActivity.context);
                }
                // Both callbacks continue the chain so the advert and goods requests always follow
                // this one.
                getrequestAdvert();
            }

            @Override
            public void onMyError(VolleyError error) {
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error,BaseActivity.context),BaseActivity.context);
                getrequestAdvert();
            }
        });
    }



    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        // Emptying list first lets getrequest's page-1 branch build a fresh adapter over only the
        // new data.
        list.clear();
        getrequest();
        // The spinner stops and the completion toast shows after a fixed 2000 ms, whether or not
        // the response has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (swip.isShown()) {
                    swip.setRefreshing(false);
                }
                MethodUtil.showToast("刷新完成了",BaseActivity.context);
            }
        }, 2000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void loadMore() {
        // page moves forward at once, while the request that uses it waits 2000 ms.
        page++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getrequest();
                // The load-more footer is reset right after the request is queued, before its
                // response is handled.
                listView.onLoadComplete();
            }
        }, 2000);
    }

    /**
     * Handles all three buttons by view id; the checks are separate ifs, but a view matches at
     * most one id.
     */
    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.experiencearea_back){
                AppManagerUtil.instance().finishActivity(ExperienceAreaActivity.this);
            }
            if (v.getId() == R.id.experiencearea_jilu){
                startActivity(ConversionRecordActivity.class);
            }
            if (v.getId() == R.id.experiencearea_get){
                showGetCoinDialog();
            }
        }
    }
}
