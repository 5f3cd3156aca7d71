/*
 * Holds a search response: a status code, a message and a data wrapper whose inner list gives each
 * entry an id, name, intro and logo. Nothing in the class assigns its fields, so any value not
 * filled in from outside stays 0 or null.
 */
package com.lorroto.home.seek;

import java.util.List;

public class SeekScreenResult {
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

        /**
         * Returns null rather than an empty list when the inner list was never set.
         */
        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int id;
            private String name;
            private String intro;
            private String logo;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
