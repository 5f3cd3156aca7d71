/*
 * Builds a three-level province, city and district picker from the rows of the chengshiinfo table
 * and reports the chosen names, plus a district code, through OnChooseListener. The constructor
 * loads every row into cityinfos once and derives the province list from it. showDialog opens a
 * dialog with three WheelViews and fills the city and district wheels from cityinfos as choices
 * change. The fields province, city and area hold the current choice and persist between
 * showDialog calls, so reopening the dialog restores the last selection. A row with weaidshi and
 * weaidxian both "0" counts as a province. City rows are those with the province's weaidsheng and
 * a non-"0" weaidshi, and district rows are those with the city's weaidshi and a non-"0"
 * weaidxian.
 */
package com.lorroto.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.lorroto.Infos;
import com.lorroto.R;
import com.lorroto.widget.citychoose.Cityinfo;
import com.lorroto.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区三级选择器
 */
public class AdressChoose {
    private Context context;
    private  WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewarea;
    private List<String> provincelist;
    private List<String> citylist;
    private List<String> arealist;
    /**
     * Name-to-code lookups: provincemap gives a province's weaidsheng, and citymap gives a city's
     * weaidshi for the currently chosen province only. Both are keyed by display name, so when two
     * entries share a name, only the later code is kept.
     */
    private Map<String,String> provincemap;
    private Map<String,String> citymap;
    SQLiteDatabase database;
    /**
     * Stays null until the first showDialog, which uses this to tell a first opening from a
     * reopening; the setters can preset a choice before showing.
     */
    private String province=null;
    private String city=null;
    private String area=null;
    private String areaid;
    private  List<Cityinfo> cityinfos;
    private OnChooseListener onChooseListener;
    /**
     * All rows are read here on the calling thread, before any dialog is shown.
     */
    public AdressChoose(Context context) {
        this.context=context;
        cityData();
    }
    public List<Cityinfo> getCityinfos() {
        return cityinfos;
    }

    public void setCityinfos(List<Cityinfo> cityinfos) {
        this.cityinfos = cityinfos;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    //选择完成后的回调接口
    public interface OnChooseListener{
        void choose(String province,String city,String area,String areaid);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener){
        this.onChooseListener=onChooseListener;
    }
    //获取应用中的城市数据
    private void cityData() {
        cityinfos = new ArrayList<>();
        Infos shiInfo = new Infos(context);
        database = shiInfo.getWritableDatabase();
        //查询所有中国城市的省市区信息
        Cursor cursor = database.query("chengshiinfo", new String[]{"weaidsheng", "weaidshi", "weaidxian", "citynm"}, "_id>?", new String[]{"0"}, null, null, null);
        Cityinfo cityinfo;
        while (cursor.moveToNext()) {
            String weaidsheng = cursor.getString(cursor.getColumnIndex("weaidsheng"));
            String weaidshi = cursor.getString(cursor.getColumnIndex("weaidshi"));
            String weaidxian = cursor.getString(cursor.getColumnIndex("weaidxian"));
            String citynm = cursor.getString(cursor.getColumnIndex("citynm"));
            cityinfo = new Cityinfo(weaidsheng, weaidshi, weaidxian, citynm);
            cityinfos.add(cityinfo);
        }//初始化选择器数据
        provincemap = new HashMap<String, String>();
        citymap = new HashMap<String, String>();
        provincelist = new ArrayList<String>();
        citylist = new ArrayList<String>();
        arealist = new ArrayList<String>();

        for (int i = 0; i < cityinfos.size();i++){
            //判断是否是省级项
            if (cityinfos.get(i).weaidshi.equals("0") && cityinfos.get(i).weaidxian.equals("0")){
                provincemap.put(cityinfos.get(i).citynm,cityinfos.get(i).weaidsheng);
                provincelist.add(cityinfos.get(i).citynm);
            }
        }
    }
    public void showDialog(){

        final CommonDialog.Builder builder= new CommonDialog.Builder(context);
        builder.setView(R.layout.dialog_birthday_choose)
                .fromBottom()
                .fullWidth().create()
                .show();
        mViewProvince = (WheelView)builder.getView(R.id.id_year);
        mViewCity = (WheelView)builder.getView(R.id.id_month);
        mViewarea = (WheelView)builder.getView(R.id.id_day);
        mViewProvince.setItems(provincelist);
        // On a first opening, each wheel is set to index 0 and the cascade fills the next wheel.
        // With provinces [A, B], A is picked, A's cities are listed, the first city is picked, and
        // its districts are listed. An empty city or district list leaves city or area as "".
        // provincelist must not be empty here.
        if(province==null){
            mViewProvince.setSeletion(0);
            //初始化市级项
            province =provincelist.get(0);
            for (int i = 0; i < cityinfos.size();i++){
                if (cityinfos.get(i).weaidsheng.equals(provincemap.get(province))&&!cityinfos.get(i).weaidshi.equals("0")){
                    citymap.put(cityinfos.get(i).citynm,cityinfos.get(i).weaidshi);
                    citylist.add(cityinfos.get(i).citynm);
                }
            }
            mViewCity.setItems(citylist);
            mViewCity.setSeletion(0);
            //初始化县级项
            city=citylist.size() > 0 ? citylist.get(0) : "";
            for (int i = 0; i < cityinfos.size();i++){
                if (cityinfos.get(i).weaidshi.equals(citymap.get(city))&&!cityinfos.get(i).weaidxian.equals("0")){
                    // Rows named "市辖区" are left out of the district list in every place that list
                    // is built.
                    if (!cityinfos.get(i).citynm.equals("市辖区"))
                        arealist.add(cityinfos.get(i).citynm);
                }
            }
            mViewarea.setItems(arealist);
            mViewarea.setSeletion(0);
            area =arealist.size() > 0 ? arealist.get(0) : "";
        }else {
            //清除上次打开时留下的数据
            citylist.clear();
            arealist.clear();
            citymap.clear();
            //初始化地方选择框
            for (int i = 0; i < cityinfos.size();i++){
                if (cityinfos.get(i).weaidsheng.equals(provincemap.get(province))&&!cityinfos.get(i).weaidshi.equals("0")){
                    citymap.put(cityinfos.get(i).citynm,cityinfos.get(i).weaidshi);
                    citylist.add(cityinfos.get(i).citynm);
                }
            }
            for (int i = 0; i < cityinfos.size();i++){
                if (cityinfos.get(i).weaidshi.equals(citymap.get(city))&&!cityinfos.get(i).weaidxian.equals("0")){
                    if (!cityinfos.get(i).citynm.equals("市辖区"))
                        arealist.add(cityinfos.get(i).citynm);
                }
            }
            mViewCity.setItems(citylist);
            mViewarea.setItems(arealist);
            for (int i = 0; i < provincelist.size();i++){
                if (provincelist.get(i).equals(province)){
                    mViewProvince.setSeletion(i);
                }
            }
            for (int i = 0; i < citylist.size();i++){
                if (citylist.get(i).equals(city)){
                    mViewCity.setSeletion(i);
                }
            }
            for (int i = 0; i < arealist.size();i++){
                if (arealist.get(i).equals(area)){
                    mViewarea.setSeletion(i);
                }
            }

        }

        //给选择器设置监听事件
        mViewProvince.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // A new province resets city to its first city and area to that city's first
                // district, the same cascade as on a first opening.
                province =item;
                citylist.clear();
                arealist.clear();
                citymap.clear();
                for (int i = 0; i < cityinfos.size();i++){
                    if (cityinfos.get(i).weaidsheng.equals(provincemap.get(item))&&!cityinfos.get(i).weaidshi.equals("0")){
                        citymap.put(cityinfos.get(i).citynm,cityinfos.get(i).weaidshi);
                        citylist.add(cityinfos.get(i).citynm);
                    }
                }
                mViewCity.setItems(citylist);
                mViewCity.setSeletion(0);
                city=citylist.size() > 0 ? citylist.get(0) : "";
                for (int i = 0; i < cityinfos.size();i++){
                    if (cityinfos.get(i).weaidshi.equals(citymap.get(city))&&!cityinfos.get(i).weaidxian.equals("0")){
                        if (!cityinfos.get(i).citynm.equals("市辖区"))
                            arealist.add(cityinfos.get(i).citynm);
                    }
                }
                mViewarea.setItems(arealist);
                mViewarea.setSeletion(0);

                area =arealist.size() > 0 ? arealist.get(0) : "";

            }
        });
        mViewCity.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // A new city rebuilds only the district list from citymap; the province and its
                // city list stay as they are.
                city=item;
                arealist.clear();
                for (int i = 0; i < cityinfos.size();i++){
                    if (cityinfos.get(i).weaidshi.equals(citymap.get(item))&&!cityinfos.get(i).weaidxian.equals("0")){
                        if (!cityinfos.get(i).citynm.equals("市辖区"))
                            arealist.add(cityinfos.get(i).citynm);
                    }
                }
                mViewarea.setItems(arealist);
                mViewarea.setSeletion(0);
                area =arealist.size() > 0 ? arealist.get(0) : "";
            }
        });
        mViewarea.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // Only the district name is stored; its code is looked up when confirm is pressed.
                area =item;
            }
        });

        builder.getView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据选中的区名在选中的市里查出区的编号
                areaid=null;
                for (int i = 0; i < cityinfos.size();i++){
                    if (cityinfos.get(i).citynm.equals(area)&&cityinfos.get(i).weaidshi.equals(citymap.get(city))){
                        areaid=cityinfos.get(i).getWeaidxian();
                    }
                }
                // onChooseListener must be set before confirm is pressed, because this call is
                // made without a null check.
                onChooseListener.choose(province,city,area,areaid);
                builder.dismiss();
            }
        });
	}
}
