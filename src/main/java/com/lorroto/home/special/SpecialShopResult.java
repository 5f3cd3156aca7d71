/*
 * Holds a list of shop items for a special page, each reduced to an id and a thumbnail path,
 * inside a status-coded data wrapper; unset fields stay 0 or null.
 */
package com.lorroto.home.special;

import java.util.List;

public class SpecialShopResult {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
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
            private String thumb_path;

            public int getId() {
                return id;
            }

            public String getThumb_path() {
                return thumb_path;
            }
        }
    }
}
