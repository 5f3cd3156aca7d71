// Stand-in for the Baidu search SDK's RoutePlanSearch: straight great-circle routes (two by transit), answered on the main looper;
// a network error when the device has no network. Needs SDKInitializer.initialize first.
package com.baidu.mapapi.search.route;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans every route on the device rather than querying Baidu's route service as the SDK does, so
 * results carry no real roads, stops or lines.
 */
public class RoutePlanSearch {
    private static final double EARTH_RADIUS = 6371000;
    private static final double WALK_SPEED = 5 / 3.6;
    private static final double BUS_SPEED = 20 / 3.6;
    private static final double CAR_SPEED = 40 / 3.6;
    private static final int STOP_SPACING = 800;
    private static final String[] STOPS = {"人民路站", "解放路站", "中山路站", "建设路站"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /** The listener set when the answer arrives hears it, so it may be set after the search. */
    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        if (found(option.from, option.to, result)) {
            // Duration assumes a steady 40 km/h: 1000 m gives 90 s.
            int distance = distance(option.from.location, option.to.location);
            result.routeLines.add(new DrivingRouteLine(new RouteNode(null, option.from.location), new RouteNode(null, option.to.location),
                    distance, (int) (distance / CAR_SPEED)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        if (found(option.from, option.to, result)) {
            // Walking assumes a steady 5 km/h: 1000 m gives 720 s.
            int distance = distance(option.from.location, option.to.location);
            result.routeLines.add(new WalkingRouteLine(new RouteNode(null, option.from.location), new RouteNode(null, option.to.location),
                    distance, (int) (distance / WALK_SPEED)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Two routes: a walk to a stop a tenth of the way along, one bus ride, a walk from the last stop; and
     * two rides with a walk between them to change lines.
     */
    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        if (found(option.from, option.to, result)) {
            result.routeLines.add(transitLine(option.from.location, option.to.location, new double[]{0.1, 0.9}, "1路"));
            result.routeLines.add(transitLine(option.from.location, option.to.location, new double[]{0.05, 0.5, 0.55, 0.95}, "2路", "3路"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Walks and rides in turn: ride i runs between the stops at fractions[2i] and fractions[2i+1] of the way. */
    private static TransitRouteLine transitLine(LatLng from, LatLng to, double[] fractions, String... lines) {
        List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
        RouteNode start = new RouteNode(null, from);
        RouteNode terminal = new RouteNode(null, to);
        RouteNode at = start;
        int distance = 0, duration = 0;
        for (int i = 0; i <= lines.length; i++) {
            // The fixed stop table means both transit routes share their first two stop names.
            RouteNode stop = i < lines.length ? new RouteNode(STOPS[2 * i], between(from, to, fractions[2 * i])) : terminal;
            int walk = distance(at.getLocation(), stop.getLocation());
            steps.add(new TransitRouteLine.TransitStep(null, at, stop, walk, (int) (walk / WALK_SPEED)));
            distance += walk;
            duration += (int) (walk / WALK_SPEED);
            if (i < lines.length) {
                RouteNode exit = new RouteNode(STOPS[2 * i + 1], between(from, to, fractions[2 * i + 1]));
                int ride = distance(stop.getLocation(), exit.getLocation());
                // Stop count is the ride over 800 m, at least one: a 1700 m ride gives 2.
                steps.add(new TransitRouteLine.TransitStep(new VehicleInfo(lines[i], Math.max(1, ride / STOP_SPACING)),
                        stop, exit, ride, (int) (ride / BUS_SPEED)));
                distance += ride;
                duration += (int) (ride / BUS_SPEED);
                at = exit;
            }
        }
        return new TransitRouteLine(start, terminal, distance, duration, steps);
    }

    private static boolean found(PlanNode from, PlanNode to, SearchResult result) {
        NetworkInfo network = ((ConnectivityManager) SDKInitializer.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean same = from.location.latitude == to.location.latitude && from.location.longitude == to.location.longitude;
        result.error = network == null || !network.isConnected() ? SearchResult.ERRORNO.NETWORK_ERROR
                : same ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        return result.error == SearchResult.ERRORNO.NO_ERROR;
    }

    private static LatLng between(LatLng a, LatLng b, double fraction) {
        return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                a.longitude + (b.longitude - a.longitude) * fraction);
    }

    /** Great-circle distance in metres. */
    private static int distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine on a 6371 km sphere, rounded to whole metres.
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }
}
