/*
 * Nearby shop reply: code, msg and a wrapper whose data field holds the shop list, read as
 * getData().getData(). Each shop has an int id and, as strings, its name, intro, distance, logo,
 * latitude and longitude.
 */
package com.lorroto.home.nearbyshop;

import java.util.List;

public class NearByShopResult {
    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int id;
            private String name;
            private String intro;
            /**
             * Distance and the two coordinates below are strings, so they must be parsed before
             * any arithmetic or map use.
             */
            private String distance;
            private String logo;
            private String latitude;
            private String longitude;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }

            public String getDistance() {
                return distance;
            }

            public String getLogo() {
                return logo;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }
    }
}
