/*
 * Read-only model of a response listing shops under a wrapper that also carries an overall total.
 * Each shop row holds an id, logo path, name, contact phone and creation time. No setters exist,
 * so reflection fills every field.
 */
package com.lorroto.personal.myteam;

import java.util.List;

public class TeamShopResult {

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

        /**
         * Read independently of the list below, so nothing here ties it to getData().size().
         */
        private int total;
        private List<DataBean> data;

        public int getTotal() {
            return total;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private int id;
            private String logo_path;
            private String name;
            private String contact_tel;
            /**
             * A raw long number, not text, so it needs converting before display.
             */
            private long create_time;

            public int getId() {
                return id;
            }

            public String getLogo_path() {
                return logo_path;
            }

            public String getName() {
                return name;
            }

            public String getContact_tel() {
                return contact_tel;
            }

            public long getCreate_time() {
                return create_time;
            }
        }
    }
}
