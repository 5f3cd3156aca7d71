// Stand-in for the Baidu search SDK's DrivingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public enum DrivingPolicy { ECAR_DIS_FIRST }

    /**
     * Ignores the policy; the SDK routes by it.
     */
    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        return this;
    }

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
