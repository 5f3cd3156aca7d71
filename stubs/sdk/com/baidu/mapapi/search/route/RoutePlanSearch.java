// Stand-in for the Baidu search SDK's RoutePlanSearch: one straight great-circle route per search, answered on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS = 6371000;
    private static final double WALK_SPEED = 5 / 3.6;
    private static final double BUS_SPEED = 20 / 3.6;
    private static final double CAR_SPEED = 40 / 3.6;
    private static final int STOP_SPACING = 800;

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

    /** One route: a walk to a stop a tenth of the way along, a bus ride, a walk from the last stop. */
    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        if (found(option.from, option.to, result)) {
            LatLng from = option.from.location;
            LatLng to = option.to.location;
            RouteNode start = new RouteNode(null, from);
            RouteNode entrance = new RouteNode("上车站", between(from, to, 0.1));
            RouteNode exit = new RouteNode("下车站", between(from, to, 0.9));
            RouteNode terminal = new RouteNode(null, to);
            int walkIn = distance(from, entrance.getLocation());
            int ride = distance(entrance.getLocation(), exit.getLocation());
            int walkOut = distance(exit.getLocation(), to);
            List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
            steps.add(new TransitRouteLine.TransitStep(null, start, entrance, walkIn, (int) (walkIn / WALK_SPEED)));
            steps.add(new TransitRouteLine.TransitStep(new VehicleInfo("1路", Math.max(1, ride / STOP_SPACING)),
                    entrance, exit, ride, (int) (ride / BUS_SPEED)));
            steps.add(new TransitRouteLine.TransitStep(null, exit, terminal, walkOut, (int) (walkOut / WALK_SPEED)));
            int duration = 0;
            for (TransitRouteLine.TransitStep step : steps) {
                duration += step.getDuration();
            }
            result.routeLines.add(new TransitRouteLine(start, terminal, walkIn + ride + walkOut, duration, steps));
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

    private static boolean found(PlanNode from, PlanNode to, SearchResult result) {
        boolean same = from.location.latitude == to.location.latitude && from.location.longitude == to.location.longitude;
        result.error = same ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        return !same;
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
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }
}
