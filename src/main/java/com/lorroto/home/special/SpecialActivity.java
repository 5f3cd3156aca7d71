/*
 * Shows the topic screen. One GET request fetches a list of topics and a set of adverts; the
 * topics fill the ListView and the adverts feed an auto-rolling banner. Tapping a topic opens
 * SpecialShopActivity with its id, and tapping a banner opens an article, shop, commodity or topic
 * screen, depending on the advert's type. The fields list and banners are filled only by a
 * successful response, so both click handlers and the roll start and stop in onResume and onStop
 * depend on that response having arrived.
 */
package com.lorroto.home.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPager;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.List;

public class SpecialActivity extends BaseActivity {

    private ListView listView;
    private SpecialAdapter specialAdapter;
    /**
     * Stays true until showBannerView has given the banner an adapter and started it. onResume
     * checks it so that the roll restarts only once there is something to roll; for example, it
     * does not restart on the first resume before the request answers.
     */
    private boolean isFrist=true;
    /**
     * Topics from the last successful response, null until then. It is the same list the adapter
     * shows, so a row position indexes it directly.
     */
    private List<SpecialResult.DataBean.TopicBean> list;
    private ImageButton backbtn;
    /**
     * Adverts from the last successful response, null until then. They may be empty, in which case
     * no banner adapter is set.
     */
    private List<SpecialResult.DataBean.AdvertBean> banners;
    private AdBannerRollPagerView mBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        listView = (ListView) findViewById(R.id.special_list);
        backbtn = (ImageButton) findViewById(R.id.special_back);
        mBannerView = (AdBannerRollPagerView) findViewById(R.id.special_pager);
        inView();
    }

    /**
     * Sends the request first and then wires the listeners; the request answers asynchronously, so
     * the listeners are in place before any data arrives.
     */
    private void inView() {
        getrequest();

        // 返回
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerUtil.instance().finishActivity(SpecialActivity.this);

            }
        });
        // 条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, SpecialShopActivity.class);
                // Row position i matches the index in list because the adapter was built from that
                // same list. Rows exist only after the response, so list is non-null here.
                intent.putExtra("topic_id", list.get(i).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFrist){
            mBannerView.startRoll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is the same condition under which showBannerView started the roll, so stopRoll is
        // only called on a banner that has an adapter.
        if (banners != null && banners.size() != 0) {
            mBannerView.stopRoll();
        }
    }

    /**
     * 广告栏
     **/
    private void showBannerView(final List<SpecialResult.DataBean.AdvertBean> banners) {
        // With no adverts the banner keeps no adapter and isFrist stays true, so onResume never
        // tries to restart it.
        if (banners == null || banners.size() <= 0)
            return;
        // The adapter captures the parameter list, so it reads the adverts passed in here rather
        // than the field.
        mBannerView.setAdapter(new AdBannerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public String getImageUrl(int i) {
                return banners.get(i).getPicture_path();
            }

        });
        mBannerView.startRoll();
        isFrist = false;
        // 广告点击事件
        mBannerView.setOnBannerItemClickListener(new AdBannerRollPager.BannerItemClickListener() {
            // The advert type selects the target: 1 opens an article, 2 a shop, 3 a commodity
            // (with extra type 1), and 4 another topic page. The link_id is passed as that
            // screen's id, and any other type does nothing.
            @Override
            public void clickItem(int i) {
                // 跳转到新闻详情
                if (banners.get(i).getType() == 1) {
                    Intent intent = new Intent(context, ArticleActivity.class);
                    intent.putExtra("article_id", banners.get(i).getLink_id());
                    startActivity(intent);
                    // 跳转到商城详情
                } else if (banners.get(i).getType() == 2) {
                    Intent intent = new Intent(context, ShopDetailsActivity.class);
                    intent.putExtra("shop_id", banners.get(i).getLink_id());
                    startActivity(intent);
                    // 跳转到商品详情
                } else if (banners.get(i).getType() == 3) {
                    Intent intent = new Intent(context, CommodityDtailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("commodity_id", banners.get(i).getLink_id());
                    startActivity(intent);
                    // 跳转进入专区商城详情
                } else if (banners.get(i).getType() == 4) {
                    Intent intent = new Intent(context, SpecialShopActivity.class);
                    intent.putExtra("topic_id", banners.get(i).getLink_id());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 获取数据源
     */
    private void getrequest() {
        // The response JSON is parsed with Gson. Only code 200 fills the list and the banner; any
        // other code leaves the screen empty with no message, and a network failure shows a toast
        // built from the Volley error.
        VolleyRequestUtil.RequestGet(context, "http://app.mall.example/Api/index/topic", "tag",
                new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        SpecialResult specialResult = new Gson().fromJson(result, SpecialResult.class);
                        if (specialResult.getCode() == 200) {
                            list = specialResult.getData().getTopic();
                            banners = specialResult.getData().getAdvert();
                            // A new adapter is built for each response instead of updating an old
                            // one. The banner is set up after the list, so both come from the same
                            // response.
                            specialAdapter = new SpecialAdapter(context, list, R.layout.item_home_lv);
                            listView.setAdapter(specialAdapter);
                            showBannerView(banners);
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MethodUtil.showToast(VolleyErrorHelper.getMessage(error, context), context);
                    }
                });

    }

}
