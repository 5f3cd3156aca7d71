// Stand-in for the Baidu search SDK's PoiSearch: asks android.location.Geocoder; needs SDKInitializer.initialize first.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Looks the keyword up on a background thread (the city is not used) and answers on the main looper. */
    public boolean searchInCity(final PoiCitySearchOption option) {
        final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiInfo> pois = new ArrayList<>();
                try {
                    // Returns at most 10 matches from the platform geocoder, not the map service's
                    // place search.
                    List<Address> addresses = geocoder.getFromLocationName(option.keyword, 10);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            PoiInfo poi = new PoiInfo();
                            poi.name = address.getFeatureName();
                            poi.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                            poi.location = new LatLng(address.getLatitude(), address.getLongitude());
                            pois.add(poi);
                        }
                    }
                } catch (IOException e) {
                    // A failed lookup leaves the list empty, so the listener gets
                    // RESULT_NOT_FOUND, where the real search reports NETWORK_ERROR.
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiResult(new PoiResult(pois));
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
