// Stand-in for the Baidu search SDK's BikingRouteResult: no biking search is made here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
