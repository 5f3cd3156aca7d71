/*
 * Read-only model of a response whose wrapped list describes team members by name, rank, phone,
 * parent name and a count. Fields are filled only by reflection, since nothing sets them from Java
 * code.
 */
package com.lorroto.personal.myteam;

import java.util.List;

public class TeamDetailsResult {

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
         * Reached through getData().getData(); both levels may be null.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String user_name;
            private String rank_name;
            private String mobile;
            private String parent_name;
            /**
             * A string, not a number, so parse it before use.
             */
            private String child_count;

            public String getUser_name() {
                return user_name;
            }

            public String getRank_name() {
                return rank_name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getParent_name() {
                return parent_name;
            }

            public String getChild_count() {
                return child_count;
            }
        }
    }
}
