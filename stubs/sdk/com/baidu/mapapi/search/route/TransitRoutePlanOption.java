// Stand-in for the Baidu search SDK's TransitRoutePlanOption.
package com.baidu.mapapi.search.route;

/**
 * Ignores city and policy; the SDK searches by both.
 */
public class TransitRoutePlanOption {
    PlanNode from;
    PlanNode to;

    public enum TransitPolicy { EBUS_WALK_FIRST }

    public TransitRoutePlanOption city(String city) {
        return this;
    }

    public TransitRoutePlanOption policy(TransitPolicy policy) {
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
