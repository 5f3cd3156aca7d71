/*
 * Lets the user search for places by keyword within their own city using the Baidu PoiSearch, then
 * returns the chosen place's coordinates and address to the caller. onCreate initialises the SDK,
 * builds the result list and adapter, registers this activity as the search listener and resolves
 * the city name from the local database. The search button starts a search whose results arrive
 * later in onGetPoiResult; tapping a row finishes with RESULT_OK, and onDestroy releases the
 * search object.
 */
package com.lorroto.personal.myshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorroto.AppManagerUtil;
import com.lorroto.BaseActivity;
import com.lorroto.Infos;
import com.lorroto.MethodUtil;
import com.lorroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺详细地址：按输入的地名搜索地点，选中后返回经纬度和地址
 */
public class LatAdressActivity extends BaseActivity implements OnGetPoiSearchResultListener {
    private ImageButton backbtn;
    private EditText seekedit;
    private Button seekbtn;
    private ListView listView;
    /**
     * Shared with the adapter and refilled in place by onGetPoiResult, so row positions index
     * straight into it.
     */
    private List<PoiInfo> list;
    private PoiSearchAdapter poiSearchAdapter;
    private PoiSearch poiSearch;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated and before PoiSearch.newInstance, so the map SDK is
        // initialised before any of its components are used.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_latadress);
        backbtn = (ImageButton) findViewById(R.id.latadress_back);
        seekedit = (EditText) findViewById(R.id.latadress_edit);
        seekbtn = (Button) findViewById(R.id.latadress_seek);
        listView = (ListView) findViewById(R.id.latadress_lv);
        list = new ArrayList<>();
        poiSearchAdapter = new PoiSearchAdapter(context, list, R.layout.item_poisearch_lv);
        listView.setAdapter(poiSearchAdapter);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        //在会员所在城市内搜索
        Cursor cursor = new Infos(this).getReadableDatabase().query("chengshiinfo", new String[]{"citynm"},
                "weaidshi=? and weaidxian=?", new String[]{(String) getParam("city", ""), "0"}, null, null, null);
        // Matches the stored city param against weaidshi, with weaidxian equal to "0"; when no row
        // matches, the city is an empty string.
        city = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerUtil.instance().finishActivity(LatAdressActivity.this);
            }
        });
        seekbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so text made only of spaces starts no search, and the
                // trimmed text is what gets sent.
                if (seekedit.getText().toString().trim().length() > 0) {
                    poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(seekedit.getText().toString().trim()));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PoiInfo poiInfo = list.get(i);
                Intent intent = new Intent();
                // Coordinates become strings by concatenation, so the caller has to parse them
                // back.
                intent.putExtra("latitude", poiInfo.location.latitude + "");
                intent.putExtra("longitude", poiInfo.location.longitude + "");
                // Falls back to the place name when the address is null or empty; for example, a
                // result with no address and the name X returns X.
                intent.putExtra("adressdetails", poiInfo.address == null || poiInfo.address.equals("") ? poiInfo.name : poiInfo.address);
                setResult(RESULT_OK, intent);
                AppManagerUtil.instance().finishActivity(LatAdressActivity.this);
            }
        });
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        list.clear();
        // The list is cleared before the error check, so a failed search also removes the previous
        // results.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            list.addAll(result.getAllPoi());
        } else {
            MethodUtil.showToast("未找到结果", context);
        }
        poiSearchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the search object does not outlive the activity.
        poiSearch.destroy();
        super.onDestroy();
    }
}
