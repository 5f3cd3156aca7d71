// Stand-in for the Baidu search SDK's VehicleInfo: the line ridden in a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private final String title;
    private final int passStationNum;

    public VehicleInfo(String title, int passStationNum) {
        this.title = title;
        this.passStationNum = passStationNum;
    }

    public String getTitle() {
        return title;
    }

    public int getPassStationNum() {
        return passStationNum;
    }
}
