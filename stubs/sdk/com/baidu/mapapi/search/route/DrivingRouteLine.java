// Stand-in for the Baidu search SDK's DrivingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

/**
 * Carries no steps, unlike the SDK's.
 */
public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        super(starting, terminal, distance, duration);
    }
}
