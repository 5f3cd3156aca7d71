// Stand-in for the Baidu map overlayutil's OverlayManager: draws a route line as start and end markers joined by a line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    RouteLine routeLine;

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        baiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker()));
        // Only a straight segment joins the two ends here, whereas the real overlay traces the
        // route's own path.
        baiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end)));
        baiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker()));
    }

    /** Centres the map on the route, at the largest zoom that shows both ends. */
    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        double span = Math.max(Math.abs(start.latitude - end.latitude), Math.abs(start.longitude - end.longitude));
        float max = baiduMap.getMaxZoomLevel();
        // Estimated from the larger coordinate span rather than fitted to bounds: a 0.5 degree
        // span gives log2(720), about 9.49.
        float zoom = span == 0 ? max : (float) Math.max(3, Math.min(max, Math.log(360 / span) / Math.log(2)));
        LatLng centre = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, zoom));
    }

    @Override
    public boolean onMarkerClick(MarkerOptions marker) {
        return false;
    }
}
