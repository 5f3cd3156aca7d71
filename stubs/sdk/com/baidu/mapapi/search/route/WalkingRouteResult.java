// Stand-in for the Baidu search SDK's WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    final List<WalkingRouteLine> routeLines = new ArrayList<>();

    /** Empty when error is RESULT_NOT_FOUND. */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
