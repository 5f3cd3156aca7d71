/*
 * Exercises the nearby-shops screen and the route screen it opens, with the device's last known
 * GPS fix set through the LocationManager shadow. home() logs 小明 in with fine location granted.
 * nearby() places the device and taps the home screen's nearby button. The row, text and shops
 * helpers read list adapters directly, so no layout pass is needed. The tests cover order and
 * distance of shops, refresh and load-more, opening a shop, drawing a route in three modes with
 * bus-step details, and the cases of no location, standing at the shop and no network.
 */
package com.lorroto.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.lorroto.AppDriver;
import com.lorroto.R;
import com.lorroto.home.nearbyshop.DaoHangActivity;
import com.lorroto.home.nearbyshop.GongJiaoXQActivity;
import com.lorroto.home.nearbyshop.NearbyShopActivity;
import com.lorroto.home.shoping.ShopDetailsActivity;
import com.lorroto.widget.pullableview.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    /** 小明 (Beijing) logs in. */
    private static HomeActivity home() throws Exception {
        AppDriver.backend();
        // The permission is granted before logging in, so it is already in place when the nearby
        // screen asks for the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return AppDriver.logIn("13800000001", "123456");
    }

    /** The device is at the given place (or has no location); 附近 on the home tab. */
    private static NearbyShopActivity nearby(HomeActivity home, Double latitude, Double longitude) throws Exception {
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // A null latitude leaves location null, so the GPS provider then reports no last known
        // fix; longitude is only read when latitude is given.
        if (latitude != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
        // This is set before the tap, so the screen opened below sees this position on its first
        // load.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        home.findViewById(R.id.home_fujin).performClick();
        NearbyShopActivity nearby = (NearbyShopActivity) AppDriver.follow(3000);
        AppDriver.settle(800);
        return nearby;
    }

    private static int shops(ListView list) {
        // The load-more list adds footer rows that the adapter counts too, so they are subtracted
        // to count shops only: 3 adapter rows with 1 footer give 2 shops.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so a row can be read whether
        // or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the row shown at the position. */
    private static void later(long millis) throws InterruptedException {
        // Advances the main looper's clock by the given time so delayed posts run, then lets the
        // app settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppDriver.settle(600);
    }

    @Test
    public void nearbyShopsOfTheCityNearestFirstRefreshLoadMoreOpenAndGo() throws Exception {
        // The device is placed at 39.9087, 116.3975, and the shops come back nearest first: 1.2km,
        // then 1.3km.
        NearbyShopActivity nearby = nearby(home(), 39.9087, 116.3975);
        LoadMoreListView list = (LoadMoreListView) nearby.findViewById(R.id.nearbyshop_list);
        assertEquals(2, shops(list));
        assertEquals("王府井百货", text(row(list, 0), R.id.nearbyshop_name));
        assertEquals("1.2km", text(row(list, 0), R.id.nearbyshop_juli));
        assertEquals("服装鞋帽批发", text(row(list, 0), R.id.nearbyshop_introduce));
        assertEquals("京味优选超市", text(row(list, 1), R.id.nearbyshop_name));
        assertEquals("1.3km", text(row(list, 1), R.id.nearbyshop_juli));

        // A row is touched while the refresh is under way, then 2 s of looper time pass. The count
        // stays 2, so the refreshed page does not pile onto the old rows and the touch does not
        // break the reload.
        nearby.onRefresh();
        AppDriver.touchRow(list, 1);
        later(2000);
        assertEquals(2, shops(list));
        // Reports that the last of 3 items is visible (first visible 0, 3 visible, 3 in all) and
        // then an idle state, as when a finger reaches the end. With no further page, the count is
        // still 2.
        list.onScroll(list, 0, 3, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        later(2000);
        assertEquals(2, shops(list));

        // Row 1 is 京味优选超市, whose tap passes shop_id 1 to the details screen.
        list.performItemClick(row(list, 1), 1, 1);
        Intent shop = shadowOf(nearby).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shop_id", 0));

        // The go button passes the shop name, the device position as lat/lon and the shop's
        // position as lat2/lon2, all as strings. The trailing zeros are kept, giving 116.4100 and
        // not 116.41.
        row(list, 0).findViewById(R.id.nearbysho_go).performClick();
        Intent go = AppDriver.waitFor(1000);
        assertEquals(DaoHangActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("王府井百货", go.getStringExtra("mudd"));
        assertEquals("39.9087", go.getStringExtra("lat"));
        assertEquals("116.3975", go.getStringExtra("lon"));
        assertEquals("39.9140", go.getStringExtra("lat2"));
        assertEquals("116.4100", go.getStringExtra("lon2"));
    }

    @Test
    public void routeToAShopByCarOnFootAndByBusWithItsSteps() throws Exception {
        NearbyShopActivity nearby = nearby(home(), 39.9087, 116.3975);
        ListView shops = (ListView) nearby.findViewById(R.id.nearbyshop_list);
        row(shops, 1).findViewById(R.id.nearbysho_go).performClick();
        DaoHangActivity route = (DaoHangActivity) AppDriver.follow(1000);
        assertEquals("京味优选超市", ((TextView) route.findViewById(R.id.sjdh_mdd)).getText().toString());
        MapView mapView = (MapView) route.findViewById(R.id.sjdh_bmapView);
        BaiduMap map = mapView.getMap();
        // Before a mode is chosen, the map shows the device's own location with one dingwei_49
        // marker and is centred on it.
        assertEquals(39.9087, map.getLocationData().latitude, 1e-9);
        assertEquals(1, map.getOverlays().size());
        assertEquals(R.mipmap.dingwei_49, ((MarkerOptions) map.getOverlays().get(0)).getIcon().getResourceId());
        assertEquals(116.3975, map.getTarget().longitude, 1e-9);

        route.findViewById(R.id.sjdh_jc).performClick();
        AppDriver.settle(300);
        // After the sjdh_jc tap there are three overlays in a fixed order: start marker, polyline,
        // end marker.
        assertEquals(3, map.getOverlays().size());
        MarkerOptions start = (MarkerOptions) map.getOverlays().get(0);
        MarkerOptions end = (MarkerOptions) map.getOverlays().get(2);
        assertEquals(R.mipmap.icon_st, start.getIcon().getResourceId());
        assertEquals(R.mipmap.icon_en, end.getIcon().getResourceId());
        // The end marker sits where the route result ends (39.9150), not at the shop's listed
        // 39.9140.
        assertEquals(39.9150, end.getPosition().latitude, 1e-9);
        assertTrue(map.getOverlays().get(1) instanceof PolylineOptions);
        // The map centres on the midpoint of start and end: (39.9087 + 39.9150) / 2 = 39.91185.
        assertEquals((39.9087 + 39.9150) / 2, map.getTarget().latitude, 1e-9);

        route.findViewById(R.id.sjdh_bx).performClick();
        AppDriver.settle(300);
        // Switching to sjdh_bx replaces the earlier route instead of adding to it: still three
        // overlays, now with the end at 116.4110.
        assertEquals(3, map.getOverlays().size());
        assertEquals(116.4110, ((MarkerOptions) map.getOverlays().get(2)).getPosition().longitude, 1e-9);

        route.findViewById(R.id.sjdh_gj).performClick();
        AppDriver.settle(300);
        // sjdh_gj hides the map and lists whole bus plans in sjdh_list instead.
        assertEquals(View.GONE, mapView.getVisibility());
        ListView routes = (ListView) route.findViewById(R.id.sjdh_list);
        assertEquals(2, routes.getAdapter().getCount());
        View one = row(routes, 0);
        View two = row(routes, 1);
        assertEquals("1路", text(one, R.id.sjdh_gjmc));
        // A plan with a transfer joins its line names with two spaces, an arrow and two spaces.
        assertEquals("2路  -->  3路", text(two, R.id.sjdh_gjmc));
        assertTrue(text(two, R.id.sjdh_gjsj).matches("\\d+ 分钟"));
        assertTrue(text(two, R.id.sjdh_gjzs).matches("\\d+ 站"));
        assertTrue(text(one, R.id.sjdh_gjbx).matches("[1-9]\\d* 米"));

        routes.performItemClick(two, 1, 1);
        GongJiaoXQActivity steps = (GongJiaoXQActivity) AppDriver.follow(1000);
        assertEquals("2路  -->  3路", ((TextView) steps.findViewById(R.id.gjxq_gjmc)).getText().toString());
        assertEquals(text(two, R.id.sjdh_gjbx), ((TextView) steps.findViewById(R.id.gjxq_gjbx)).getText().toString());
        ListView rows = (ListView) steps.findViewById(R.id.gjxq_list);
        ListAdapter adapter = rows.getAdapter();
        // The plan's steps alternate walking and riding: walk, ride 2路, walk, ride 3路, a final
        // walk, which makes five rows.
        assertEquals(5, adapter.getCount());
        assertTrue(text(row(rows, 0), R.id.buxingmb_jl).matches("步行[1-9]\\d*米"));
        assertEquals("人民路站上车", text(row(rows, 1), R.id.zhuanche_sc));
        assertEquals("2路", text(row(rows, 1), R.id.zhuanche_xl));
        assertEquals("解放路站下车", text(row(rows, 1), R.id.zhuanche_xc));
        assertTrue(text(row(rows, 2), R.id.buxingmb_jl).matches("步行[1-9]\\d*米"));
        assertEquals("3路", text(row(rows, 3), R.id.zhuanche_xl));
        assertEquals("建设路站下车", text(row(rows, 3), R.id.zhuanche_xc));
        assertTrue(text(row(rows, 4), R.id.buxingmb_jl).startsWith("步行"));
        // The list is laid out 480 by 100 px so only part of it fits. Twenty scrolls of 50 px
        // (1000 px in all) must then bring the last step, position 4, into view.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 100);
        for (int i = 0; i < 20; i++) {
            rows.scrollListBy(50);
        }
        assertEquals(4, rows.getLastVisiblePosition());
    }

    @Test
    public void withoutALocationNoShopsAndAtTheShopItselfNoRoute() throws Exception {
        HomeActivity home = home();
        NearbyShopActivity lost = nearby(home, null, null);
        // With no fix, the screen explains with a toast and loads no shops.
        assertEquals("无法获取您的位置", AppDriver.toast());
        assertEquals(0, shops((ListView) lost.findViewById(R.id.nearbyshop_list)));

        // Standing exactly on row 0's coordinates shows 0m. The route search then finds nothing,
        // so no overlays are drawn and no bus adapter is ever set.
        NearbyShopActivity there = nearby(home, 39.9140, 116.4100);
        ListView list = (ListView) there.findViewById(R.id.nearbyshop_list);
        assertEquals("0m", text(row(list, 0), R.id.nearbyshop_juli));
        row(list, 0).findViewById(R.id.nearbysho_go).performClick();
        Activity route = AppDriver.follow(1000);
        route.findViewById(R.id.sjdh_jc).performClick();
        AppDriver.settle(300);
        assertEquals("未搜索到结果", AppDriver.toast());
        assertEquals(0, ((MapView) route.findViewById(R.id.sjdh_bmapView)).getMap().getOverlays().size());
        route.findViewById(R.id.sjdh_gj).performClick();
        AppDriver.settle(300);
        assertNull(((ListView) route.findViewById(R.id.sjdh_list)).getAdapter());
    }

    @Test
    public void withoutANetworkNoRouteByCarOrOnFoot() throws Exception {
        NearbyShopActivity nearby = nearby(home(), 39.9087, 116.3975);
        row((ListView) nearby.findViewById(R.id.nearbyshop_list), 0).findViewById(R.id.nearbysho_go).performClick();
        Activity route = AppDriver.follow(1000);
        // The active network is cleared only after the route screen has opened, so the opening
        // itself still had a network.
        shadowOf((ConnectivityManager) route.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int mode : new int[]{R.id.sjdh_jc, R.id.sjdh_bx}) {
            // The toast list is reset for each mode, so the toast read belongs to that mode's tap
            // alone.
            ShadowToast.reset();
            route.findViewById(mode).performClick();
            AppDriver.settle(300);
            assertEquals("未搜索到结果", AppDriver.toast());
            assertEquals(0, ((MapView) route.findViewById(R.id.sjdh_bmapView)).getMap().getOverlays().size());
        }
    }
}
