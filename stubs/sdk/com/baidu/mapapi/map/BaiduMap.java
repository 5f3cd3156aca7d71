// Stand-in for the Baidu map SDK's BaiduMap: records the overlays, location and map status it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Markers are never clicked on this map: it draws nothing. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(MarkerOptions marker);
    }

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MyLocationData locationData;
    private LatLng target;
    private float zoom = 12;

    /**
     * Ignored here, whereas the real map shows or hides its location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    /**
     * Takes effect at once with no animation, unlike the real map.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
