// Stand-in for the Baidu search SDK's TransitRouteLine: a route made of walking and riding steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine {
    private final List<TransitStep> steps;

    TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<TransitStep> steps) {
        super(starting, terminal, distance, duration);
        this.steps = steps;
    }

    public List<TransitStep> getAllStep() {
        return steps;
    }

    /**
     * Has no step type, instructions or way points, which the SDK's TransitStep offers.
     */
    public static class TransitStep {
        private final VehicleInfo vehicleInfo;
        private final RouteNode entrance;
        private final RouteNode exit;
        private final int distance;
        private final int duration;

        TransitStep(VehicleInfo vehicleInfo, RouteNode entrance, RouteNode exit, int distance, int duration) {
            this.vehicleInfo = vehicleInfo;
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
            this.duration = duration;
        }

        /** Null for a walking step. */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }
    }
}
