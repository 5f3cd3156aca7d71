/*
 * Shows a route between a start and an end coordinate passed in the launching intent. Driving and
 * walking routes are drawn on a Baidu map, while transit options are listed instead. onCreate
 * parses the coordinates, binds the views, wires the tab clicks and centres the map on the start
 * with a marker. Each tab click clears the map and starts one search on the shared
 * RoutePlanSearch. The listener either draws the first returned line as an overlay or, for
 * transit, fills parallel per-route lists that the list adapter reads. Tapping a transit row opens
 * a detail screen with that route's steps.
 */
package com.lorroto.home.nearbyshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lorroto.BaseActivity;
import com.lorroto.MethodUtil;
import com.lorroto.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoHangActivity extends BaseActivity {

    /**
     * Destination label, shown in the header text view by findView.
     */
    String mudd;
    //起点经纬度
    double lat;
    double lon;
    //终点经纬度
    double lat2;
    double lon2;



    /**
     * One search object serves all three route types; it is created in findView and destroyed in
     * onDestroy.
     */
    private RoutePlanSearch routePlanSearch;
    /**
     * Both are loaded in findView: showAnim plays when the transit panel appears, dismissAnim when
     * the map replaces it again.
     */
    private Animation showAnim;
    private Animation dismissAnim;
    //关于百度地图
    BaiduMap mBaiduMap;
    MapView mMapView;


    /**
     * Scratch value for the transit step being read; null marks a walking step.
     */
    VehicleInfo vehicleInfo;
    /**
     * Per-route display lists filled by onGetTransitRouteResult and read by MyApr and by the row
     * click handler.
     */
    List<String> routeNames;
    List<Integer> routeTimes;
    List<Integer> routeStations;
    List<Integer> routeWalks;
    Map<Integer, List<GJXQInfo>> hashMap;
    /**
     * Step details of the route currently being built; a new list is made for each route, so each
     * hashMap entry keeps its own list.
     */
    List<GJXQInfo> infos;


    /**
     * Accumulators for one transit route: joined vehicle titles, summed step durations, summed
     * passed stations and summed walking distance. They are reset at the start of each route.
     */
    String gjmc;
    int gjsj;
    int gjzs;
    int gjbx;


    /**
     * Transit route lines from the last successful search. It stays null until then, and the
     * adapter is only attached after it is set, so getCount never reads it while it is null.
     */
    List<TransitRouteLine> hcinfo;
    List<TransitRouteLine.TransitStep> steps;
    /**
     * Duration and distance of the current step, overwritten on each pass of the inner loop.
     */
    int duration;
    int distance;
    //控件们

    RelativeLayout layout;
    RelativeLayout layout2;
    RelativeLayout layout3;
    RelativeLayout layout4;
    ImageView imageView;
    ImageView imageView2;
    ImageView imageView3;
    TextView textView;
    FrameLayout frameLayout;
    ListView listView;
    /**
     * Created once in findView and attached again on each successful transit result.
     */
    MyApr myApr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.daohang);
//        接受从上文当中收到的数据
        Intent intent = getIntent();
//        当前数据
        mudd = intent.getStringExtra("mudd");
        // Each coordinate arrives as a string extra and is parsed here, so the intent must carry
        // all four as decimal text; a missing extra or bad text throws before the map is set up.
        lat = Double.parseDouble(intent.getStringExtra("lat"));
        lon = Double.parseDouble(intent.getStringExtra("lon"));
//        目的数据
        lat2 = Double.parseDouble(intent.getStringExtra("lat2"));
        lon2 = Double.parseDouble(intent.getStringExtra("lon2"));
        System.out.println("lat" + lat + "lon" + lon + "lat2" + lat2 + "lon2" + lon2);

//        获取地图控件引用
        mMapView = (MapView) findViewById(R.id.sjdh_bmapView);
        mBaiduMap = mMapView.getMap();

        // Order matters: findView sets the header from mudd and creates routePlanSearch, imple
        // then attaches the click handlers, and initMyLocation needs mBaiduMap from above.
        findView();
        imple();
        initMyLocation();

    }


    private void findView() {
        routePlanSearch = RoutePlanSearch.newInstance();
        layout = (RelativeLayout) findViewById(R.id.sjdh_ht);
        layout2 = (RelativeLayout) findViewById(R.id.sjdh_gj);
        layout3 = (RelativeLayout) findViewById(R.id.sjdh_jc);
        layout4 = (RelativeLayout) findViewById(R.id.sjdh_bx);

        imageView = (ImageView) findViewById(R.id.sjdh_gjtp);//公交
        imageView2 = (ImageView) findViewById(R.id.sjdh_jctp);//驾车
        imageView3 = (ImageView) findViewById(R.id.sjdh_bxtp);//步行

        textView = (TextView) findViewById(R.id.sjdh_mdd);

        frameLayout = (FrameLayout) findViewById(R.id.sjdh_gjlx);
        listView = (ListView) findViewById(R.id.sjdh_list);

        myApr = new MyApr();

        //初始化动画
        showAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);

        textView.setText(mudd);

    }


    /**
     * All four layouts share one handler class; MyClick branches on the id of the clicked view.
     */
    private void imple() {
        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        layout3.setOnClickListener(new MyClick());
        layout4.setOnClickListener(new MyClick());
    }

    /**
     * Asks for a driving route from start to end with the ECAR_DIS_FIRST policy; the answer
     * arrives through onGetDrivingRouteResult.
     */
    private void searchJiaChe() {

//        封装起终点并发起驾车路线搜索
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
        PlanNode planNode = PlanNode.withLocation(new LatLng(lat, lon));
        PlanNode planNode2 = PlanNode.withLocation(new LatLng(lat2, lon2));
        drivingRoutePlanOption.from(planNode);
        drivingRoutePlanOption.to(planNode2);
        drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
        routePlanSearch.drivingSearch(drivingRoutePlanOption);
        routePlanSearch.setOnGetRoutePlanResultListener(new MyGetRoutePlanResultListener());
    }

    /**
     * Uses the same start and end nodes as the driving search but sets no policy; the answer
     * arrives in onGetWalkingRouteResult.
     */
    private void searchBuXing() {

        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption();
        PlanNode planNode = PlanNode.withLocation(new LatLng(lat, lon));
        PlanNode planNode2 = PlanNode.withLocation(new LatLng(lat2, lon2));
        walkingRoutePlanOption.from(planNode);
        walkingRoutePlanOption.to(planNode2);
        routePlanSearch.walkingSearch(walkingRoutePlanOption);
        routePlanSearch.setOnGetRoutePlanResultListener(new MyGetRoutePlanResultListener());

    }

    /**
     * Transit search uses the EBUS_WALK_FIRST policy and a fixed city name rather than one derived
     * from the coordinates.
     */
    private void searchGongJiao() {
//        封装起终点并发起公交路线搜索
        TransitRoutePlanOption transitRoutePlanOption = new TransitRoutePlanOption();
        PlanNode planNode = PlanNode.withLocation(new LatLng(lat, lon));
        PlanNode planNode2 = PlanNode.withLocation(new LatLng(lat2, lon2));
        transitRoutePlanOption.from(planNode);
        transitRoutePlanOption.to(planNode2);
        transitRoutePlanOption.city("长沙");
        transitRoutePlanOption.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST);
        routePlanSearch.transitSearch(transitRoutePlanOption);
        routePlanSearch.setOnGetRoutePlanResultListener(new MyGetRoutePlanResultListener());

    }

    /**
     * Marks the start point twice, as my-location data and as a marker overlay. The marker goes
     * away on the first tab click, because clear() removes overlays.
     */
    private void initMyLocation() {
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100)//精度在地图上显示一个圈，圈的半径就是精度数字，误差的大小
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(90).latitude(lat)
                .longitude(lon).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);

        // 设置地图显示类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启交通图
        mBaiduMap.setTrafficEnabled(true);

        //设置到当前位置
        LatLng latLng = new LatLng(lat, lon);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.dingwei_49);
        /**
         * 添加的覆盖物（圆、折线,多边形、弧线、圆弧、纹理覆盖物）
         *第一步：添加要在地图上显示的图标
         *第二部：显示上面添加的图标、坐标、类似的属性
         */
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        mBaiduMap.addOverlay(option);
//      获取地图的最大缩放级别
        float zoom = mBaiduMap.getMaxZoomLevel();
//        地图的中心点即为我们设置的地址中心点
        LatLng latLng2 = new LatLng(lat, lon);
//        以当前位置为中心，缩放级别比最大级别小2
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLngZoom(latLng2, zoom - 2);
//        更新地图状态信息
        mBaiduMap.animateMapStatus(mapStatusUpdate);


    }


    /**
     * The map view is destroyed first; then the location layer is switched off and the shared
     * search is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);
        routePlanSearch.destroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * Driving overlay that swaps in this app's own start and end icons; walking routes keep the
     * library overlay's default markers.
     */
    class MyDrivingOverlay extends DrivingRouteOverlay {
        public MyDrivingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }


        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
        }
    }

    /**
     * Receives the results of all three searches; each handler checks the result before it reads
     * any route lines.
     */
    private class MyGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            // Only a result without error has route lines; every error code shows the toast.
            if (walkingRouteResult != null && SearchResult.ERRORNO.NO_ERROR == walkingRouteResult.error) {
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                // Only the first returned route line is drawn, and zoomToSpan fits the camera to
                // it.
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            } else {
                MethodUtil.showToast("未搜索到结果", context);
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            // Only a null result or RESULT_NOT_FOUND shows the toast here. Any other code that is
            // not NO_ERROR falls through with no list update and no message.
            if (transitRouteResult != null && SearchResult.ERRORNO.RESULT_NOT_FOUND != transitRouteResult.error) {

                if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    hcinfo = transitRouteResult.getRouteLines();
                    // The adapter is attached before routeNames, routeTimes, routeStations and
                    // routeWalks are rebuilt below. Rows are only drawn on a later layout pass,
                    // after the loop has filled all four lists, so getView reads lists that are
                    // the same length as hcinfo.
                    listView.setAdapter(myApr);
                    myApr.notifyDataSetChanged();

                    // Fresh collections are made for each result, so summaries from an earlier
                    // search never mix with the new routes.
                    routeNames = new ArrayList<>();
                    routeTimes = new ArrayList<>();
                    routeStations = new ArrayList<>();
                    routeWalks = new ArrayList<>();
                    hashMap = new HashMap<>();

                    // For route i, the entries at index i in routeNames, routeTimes, routeStations,
                    // routeWalks and hashMap all describe the same route. The adapter and the
                    // click handler depend on these indexes matching.
                    for (int i = 0; i < hcinfo.size(); i++) {
                        infos = new ArrayList<>();
                        // Reset for every route, so totals never carry over from the route before.
                        gjmc = null;
                        gjsj = 0;
                        gjzs = 0;
                        gjbx = 0;

                        //                    获取该路线的所有步骤
                        steps = hcinfo.get(i).getAllStep();


                        // Walks every step of route i, adds each one to infos and folds it into
                        // the route totals.
                        for (int j = 0; j < steps.size(); j++) {
                            //        获取公交线路信息
                            vehicleInfo = steps.get(j).getVehicleInfo();
//                                获取登车站
                            RouteNode entrance = steps.get(j).getEntrance();
//                                获取下车站
                            RouteNode exit = steps.get(j).getExit();
//                                获取该步骤时长
                            duration = steps.get(j).getDuration();
//                                获取该步骤距离
                            distance = steps.get(j).getDistance();


//                                计算出公交所需时长，即为途中走路和乘坐公交的总时长，当然包括等待时间
                            gjsj += duration;

                            //            当前步骤的详情
                            int id = j;
                            // id is the step's index inside its route; the other detail fields
                            // stay null or 0 unless the step type below sets them.
                            String qd = null;
                            String gjlx = null;
                            String zdsl = null;
                            int zd = 0;
                            int bxjl = 0;

                          /*    当vehicleInfo为空时就说明这段距离要用步行
                                vehicleInfo不为空时，表明这段距离可以乘坐公交，选择公交*/
                            if (vehicleInfo != null) {

//                                    公交名称
                                if (gjmc == null) {
                                    // Vehicle titles are joined in step order, so a route that
                                    // boards A and then B gets the name "A  -->  B".
                                    gjmc = vehicleInfo.getTitle();
                                } else {
                                    gjmc = gjmc + "  -->  " + vehicleInfo.getTitle();
                                }

//                                        公交途径站
                                gjzs += vehicleInfo.getPassStationNum();
//                                    上车站
                                qd = entrance.getTitle();
//                                    公交类型
                                gjlx = vehicleInfo.getTitle();
//                                    下车站
                                zdsl = exit.getTitle();
//                                    公交站的数量
                                zd = vehicleInfo.getPassStationNum();

                            } else {
//                                    步行距离
                                gjbx += distance;
                                // Walking steps add to the route total and also keep their own
                                // distance. For example, walks of 300 and 200 around one bus ride
                                // give gjbx 500, while each walking step keeps its own bxjl.
                                bxjl = distance;
                            }

//                                    将数据选择封装在对象里面
                            GJXQInfo info = new GJXQInfo(id, bxjl, qd, gjlx, zdsl, zd);

//                                    将多个info对象装进集合当中
                            infos.add(info);


                        }
                        /**
                         *         按路线的角标保存该路线的步骤详情，
                         *         点击列表条目时按角标取出并传给详情界面
                         */

                        hashMap.put(i, infos);
                        // Each list grows by exactly one entry per route, which keeps them in line
                        // with hcinfo; a route with no vehicle step adds a null name.
                        routeNames.add(gjmc);  //公交组合的名称
                        routeTimes.add(gjsj);//公交组合的总时长
                        routeStations.add(gjzs);//公交总途径站点
                        routeWalks.add(gjbx);//公交总步行



                    }


                }

            } else {
                MethodUtil.showToast("未搜索到结果", context);
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult != null && SearchResult.ERRORNO.NO_ERROR == drivingRouteResult.error) {
                // Uses the subclass, so the driving route gets the custom start and end icons.
                DrivingRouteOverlay overlay = new MyDrivingOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else {
                MethodUtil.showToast("未搜索到结果", context);
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }


    /**
     * Row count and items come from hcinfo, while the row text comes from the parallel summary
     * lists at the same position.
     */
    private class MyApr extends BaseAdapter {
        @Override
        public int getCount() {
            return hcinfo.size();
        }

        @Override
        public Object getItem(int position) {
            return hcinfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row inflates the layout and caches its four text views in a
            // holder tag, and a reused row takes them back from that tag.
            HodleView holder = null;
            if (convertView == null) {
                holder = new HodleView();
                convertView = LayoutInflater.from(context).inflate(R.layout.sjdhmb, null);
                holder.textView = (TextView) convertView.findViewById(R.id.sjdh_gjmc);
                holder.textView2 = (TextView) convertView.findViewById(R.id.sjdh_gjsj);
                holder.textView3 = (TextView) convertView.findViewById(R.id.sjdh_gjzs);
                holder.textView4 = (TextView) convertView.findViewById(R.id.sjdh_gjbx);
                convertView.setTag(holder);
            } else {
                holder = (HodleView) convertView.getTag();
            }


            holder.textView.setText(routeNames.get(position));
            // Integer division drops the remainder, so a total of 1530 shows as 25 分钟.
            holder.textView2.setText((routeTimes.get(position) / 60) + " 分钟");
            holder.textView3.setText(String.valueOf(routeStations.get(position)) + " 站");
            holder.textView4.setText(String.valueOf(routeWalks.get(position)) + " 米");


//  监听有没有点击事件，接受监听
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(DaoHangActivity.this, GongJiaoXQActivity.class);
//下列方法适用于传递String 值
                    intent.putExtra("gjlx", routeNames.get(position));
                    intent.putExtra("gjsj", (routeTimes.get(position) / 60) + " 分钟");
                    intent.putExtra("gjzs", String.valueOf(routeStations.get(position)) + " 站");
                    intent.putExtra("gjbx", String.valueOf(routeWalks.get(position)) + " 米");
//传送一个集成了Serializable接口的引用数据
                    intent.putExtra("listobj", (Serializable) hashMap.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's four text views so recycled rows skip findViewById.
     */
    private class HodleView {
        TextView textView;
        TextView textView2;
        TextView textView3;
        TextView textView4;
    }


    /**
     * The four ids are checked independently, and any click matches only one of them.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Transit shows its results as a list, so the map is hidden and the list panel slides
            // in. Old overlays are cleared and the transit icon is highlighted before the search
            // starts.
            if (v.getId() == R.id.sjdh_gj) {

                mMapView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(showAnim);

                mBaiduMap.clear();

                imageView.setBackgroundResource(R.mipmap.daohang_icon_pre_06);
                imageView2.setBackgroundResource(R.mipmap.jiache_08);
                imageView3.setBackgroundResource(R.mipmap.buxing_10);

                searchGongJiao();
            }

            if (v.getId() == R.id.sjdh_jc) {

                // The map is restored only when the transit panel had hidden it, so repeated
                // driving or walking taps skip the dismiss animation.
                if (mMapView.getVisibility() == View.GONE) {
                    mMapView.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    frameLayout.startAnimation(dismissAnim);
                }
                mBaiduMap.clear();

                imageView.setBackgroundResource(R.mipmap.gongjiao_06);
                imageView2.setBackgroundResource(R.mipmap.daohang_icon_pre_08);
                imageView3.setBackgroundResource(R.mipmap.buxing_10);
                searchJiaChe();
            }
            if (v.getId() == R.id.sjdh_bx) {

                if (mMapView.getVisibility() == View.GONE) {
                    mMapView.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    frameLayout.startAnimation(dismissAnim);
                }
                mBaiduMap.clear();
                imageView.setBackgroundResource(R.mipmap.gongjiao_06);
                imageView2.setBackgroundResource(R.mipmap.jiache_08);
                imageView3.setBackgroundResource(R.mipmap.daohang_icon_pre_10);

                searchBuXing();
            }
            // The back area only closes the screen.
            if (v.getId() == R.id.sjdh_ht) {
                finish();
            }
        }
    }


}
