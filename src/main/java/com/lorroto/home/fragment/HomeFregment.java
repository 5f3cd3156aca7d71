/*
 * Builds the home screen: it reads the saved city id, shows its name from the local chengshiinfo
 * table, and posts that id to the index API to fill the shop list and the advert banner. The list
 * field is the one ArrayList that the adapter and the item click listener both hold, so each reply
 * replaces its contents in place. Picking a city goes out with request code 1 and returns through
 * onActivityResult, which maps the chosen name to an id, saves it and reloads. The other entry
 * views open their screens; the nearby entry first reads the last known location.
 */
package com.lorroto.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorroto.BaseFragment;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;
import com.lorroto.home.ArticleActivity;
import com.lorroto.home.DecorationCityChooseActivity;
import com.lorroto.home.conversionarea.ConversionAreaActivity;
import com.lorroto.home.joinshop.JoinShopActivity;
import com.lorroto.home.nearbyshop.NearbyShopActivity;
import com.lorroto.home.seek.ShopSeekActivity;
import com.lorroto.home.shoping.CommodityClassifyActivity;
import com.lorroto.home.shoping.CommodityDtailsActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.home.special.SpecialActivity;
import com.lorroto.home.special.SpecialShopActivity;
import com.lorroto.widget.adbanner.AdBannerAdapter;
import com.lorroto.widget.adbanner.AdBannerRollPager;
import com.lorroto.widget.adbanner.AdBannerRollPagerView;
import com.lorroto.widget.volley.VolleyErrorHelper;
import com.lorroto.widget.volley.VolleyListenerInterface;
import com.lorroto.widget.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：城市、搜索、广告、各入口和店铺列表
 */
public class HomeFregment extends BaseFragment {
    /**
     * Entry views; each gets a MyClick, which branches on the clicked view's id.
     */
    private TextView citytext, seektext, jiamengtext, gongyingtext, zhuantitext, duihuantext, kaidiantext, fujintext;
    private AdBannerRollPagerView bannerView;
    private ListView listView;
    /**
     * Created once in initData and never reassigned, because the adapter and the item click
     * listener keep this same reference; getrequest only clears and refills it.
     */
    private List<HomeResult.DataBean.ShopBean> list;
    private HomeAdapter homeAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.item_home_fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Only looks up views; initData sets the listeners and adapter and needs these fields
        // assigned first.
        citytext = (TextView) view.findViewById(R.id.home_city);
        seektext = (TextView) view.findViewById(R.id.home_seek);
        bannerView = (AdBannerRollPagerView) view.findViewById(R.id.home_banner);
        jiamengtext = (TextView) view.findViewById(R.id.home_jiameng);
        gongyingtext = (TextView) view.findViewById(R.id.home_gongying);
        zhuantitext = (TextView) view.findViewById(R.id.home_zhuanti);
        duihuantext = (TextView) view.findViewById(R.id.home_duihuan);
        kaidiantext = (TextView) view.findViewById(R.id.home_kaidian);
        fujintext = (TextView) view.findViewById(R.id.home_fujin);
        listView = (ListView) view.findViewById(R.id.home_lv);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        homeAdapter = new HomeAdapter(getActivity(), list, R.layout.item_home_lv);
        listView.setAdapter(homeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
                // Position i indexes list directly, which matches the adapter's rows because both
                // share the same list.
                intent.putExtra("shop_id", list.get(i).getShop_id());
                startActivity(intent);
            }
        });
        // MyClick holds no state, so separate instances per view behave identically and route by
        // v.getId().
        citytext.setOnClickListener(new MyClick());
        seektext.setOnClickListener(new MyClick());
        jiamengtext.setOnClickListener(new MyClick());
        gongyingtext.setOnClickListener(new MyClick());
        zhuantitext.setOnClickListener(new MyClick());
        duihuantext.setOnClickListener(new MyClick());
        kaidiantext.setOnClickListener(new MyClick());
        fujintext.setOnClickListener(new MyClick());
        //浏览城市默认为会员所在城市
        if (((String) getParam("city_id", "")).equals("")) {
            saveParam("city_id", getParam("city", ""));
        }
        // Shows the name for the stored id, or the 选择城市 label when the table has no match;
        // getrequest then sends the same stored id.
        citytext.setText(getCityName((String) getParam("city_id", "")));
        getrequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the startActivityForResult call for the city view; a cancelled pick fails
        // the RESULT_OK check and leaves the city unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String city = data.getStringExtra("city");
            //城市名对应的城市编号（直辖市为其“市辖区”）
            Cursor cursor = new Infos(getActivity()).getReadableDatabase().rawQuery("select c.weaidshi from chengshiinfo c, chengshiinfo p"
                    + " where c.weaidshi!=? and c.weaidxian=? and p.weaidsheng=c.weaidsheng and p.weaidshi=?"
                    + " and (c.citynm=? or (c.citynm=? and p.citynm=?))", new String[]{"0", "0", "0", city, "市辖区", city});
            // c is a city-level row (weaidshi not 0, weaidxian 0) and p is the province row with
            // the same weaidsheng. The name matches either c's own name or, when c is named 市辖区,
            // its province's name, so picking a municipality yields the id of its 市辖区 row. Only
            // the first match is used; with none, the saved id, the label and the list stay as
            // they were.
            if (cursor.moveToFirst()) {
                saveParam("city_id", cursor.getString(0));
                citytext.setText(city);
                getrequest();
            }
            // Closed on both paths, since the cursor is opened before the match check.
            cursor.close();
        }
    }

    /**
     * Reverse of the lookup in onActivityResult: finds the city-level row with this weaidshi and
     * its province row, shows a 市辖区 row under its province's name and any other row under its own,
     * and falls back to 选择城市 when no row matches. Example: an id whose row is 市辖区 displays the
     * province name, the same name onActivityResult maps back to that id.
     */
    private String getCityName(String city_id) {
        Cursor cursor = new Infos(getActivity()).getReadableDatabase().rawQuery("select case when c.citynm=? then p.citynm else c.citynm end"
                + " from chengshiinfo c, chengshiinfo p where c.weaidshi=? and c.weaidxian=? and p.weaidsheng=c.weaidsheng and p.weaidshi=?",
                new String[]{"市辖区", city_id, "0", "0"});
        String name = cursor.moveToFirst() ? cursor.getString(0) : "选择城市";
        cursor.close();
        return name;
    }

    /**
     * Posts the stored city_id as the city parameter; the reply arrives later in onMySuccess or
     * onMyError, so this returns before the list changes.
     */
    private void getrequest() {
        Map<String, String> params = new HashMap<>();
        params.put("city", (String) getParam("city_id", ""));
        VolleyRequestUtil.RequestPost(getActivity(), "http://app.shop.example/Api/index/index", "tag", params, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                HomeResult homeResult = new Gson().fromJson(result, HomeResult.class);
                // Only code 200 counts as success; any other code shows the server's msg and
                // leaves the current list and banner untouched.
                if (homeResult.getCode() == 200) {
                    // Clearing and refilling keeps the list object the adapter holds, and
                    // notifyDataSetChanged then redraws the rows.
                    list.clear();
                    list.addAll(homeResult.getData().getShop());
                    homeAdapter.notifyDataSetChanged();
                    // Runs after the list update; a null or empty advert list returns early in
                    // showBannerView and keeps whatever banner was shown before.
                    showBannerView(homeResult.getData().getAdvert());
                } else {
                    MethodUtil.showToast(homeResult.getMsg(), getActivity());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed request only shows a toast; the list keeps its previous contents.
                MethodUtil.showToast(VolleyErrorHelper.getMessage(error, getActivity()), getActivity());
            }
        });
    }

    /**
     * 广告栏
     */
    private void showBannerView(final List<HomeResult.DataBean.AdvertBean> banners) {
        if (banners == null || banners.size() == 0)
            return;
        // The adapter and click listener both read the banners list passed in, so count, images
        // and targets stay tied to this reply.
        bannerView.setAdapter(new AdBannerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public String getImageUrl(int i) {
                return banners.get(i).getPicture_path();
            }
        });
        bannerView.startRoll();
        bannerView.setOnBannerItemClickListener(new AdBannerRollPager.BannerItemClickListener() {
            @Override
            public void clickItem(int i) {
                Intent intent;
                // type picks the target: 1 an article, 2 a shop, 3 a commodity with an extra type
                // of 1, and any other value, such as 0 or 4, a topic page. link_id is passed as
                // that screen's id.
                if (banners.get(i).getType() == 1) {
                    intent = new Intent(getActivity(), ArticleActivity.class);
                    intent.putExtra("article_id", banners.get(i).getLink_id());
                } else if (banners.get(i).getType() == 2) {
                    intent = new Intent(getActivity(), ShopDetailsActivity.class);
                    intent.putExtra("shop_id", banners.get(i).getLink_id());
                } else if (banners.get(i).getType() == 3) {
                    intent = new Intent(getActivity(), CommodityDtailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("commodity_id", banners.get(i).getLink_id());
                } else {
                    intent = new Intent(getActivity(), SpecialShopActivity.class);
                    intent.putExtra("topic_id", banners.get(i).getLink_id());
                }
                startActivity(intent);
            }
        });
    }

    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checks are separate ifs, but each of the eight views has one id, so a click runs
            // only its own branch.
            if (v.getId() == R.id.home_city) {
                Intent intent = new Intent(getActivity(), DecorationCityChooseActivity.class);
                // Passes the label currently shown, which may be the 选择城市 fallback when no city
                // resolved.
                intent.putExtra("location", citytext.getText().toString());
                // Request code 1 is what onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
            if (v.getId() == R.id.home_seek) {
                startActivity(new Intent(getActivity(), ShopSeekActivity.class));
            }
            if (v.getId() == R.id.home_jiameng || v.getId() == R.id.home_gongying) {
                //店铺类型：1加盟商，2供应商
                Intent intent = new Intent(getActivity(), CommodityClassifyActivity.class);
                intent.putExtra("type", v.getId() == R.id.home_jiameng ? 1 : 2);
                startActivity(intent);
            }
            if (v.getId() == R.id.home_zhuanti) {
                startActivity(new Intent(getActivity(), SpecialActivity.class));
            }
            if (v.getId() == R.id.home_duihuan) {
                startActivity(new Intent(getActivity(), ConversionAreaActivity.class));
            }
            if (v.getId() == R.id.home_kaidian) {
                startActivity(new Intent(getActivity(), JoinShopActivity.class));
            }
            if (v.getId() == R.id.home_fujin) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // GPS fix first, then the network provider; either returns null when no fix is
                // cached.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                Intent intent = new Intent(getActivity(), NearbyShopActivity.class);
                // With no location, both extras are empty strings rather than absent; otherwise
                // coordinates are sent as their decimal text.
                intent.putExtra("latitude", location == null ? "" : location.getLatitude() + "");
                intent.putExtra("longitude", location == null ? "" : location.getLongitude() + "");
                startActivity(intent);
            }
        }
    }
}
