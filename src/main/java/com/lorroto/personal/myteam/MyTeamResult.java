/*
 * Read-only model of a response with a code and message at the top, then a wrapper whose inner
 * list holds one entry per team member: id, avatar path, name, rank, phone and two counts. No
 * setters exist, so reflection alone fills the fields.
 */
package com.lorroto.personal.myteam;

import java.util.List;

public class MyTeamResult {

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

    /**
     * Adds an extra wrapper level, so the member list sits at getData().getData(), and either step
     * can be null.
     */
    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private int id;
            private String face_path;
            private String user_name;
            private String rank_name;
            private String mobile;
            /**
             * These counts arrive as strings, not ints, so parse them before doing any arithmetic
             * or comparison.
             */
            private String child_count;
            private String grandson_count;

            public int getId() {
                return id;
            }

            public String getFace_path() {
                return face_path;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getRank_name() {
                return rank_name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getChild_count() {
                return child_count;
            }

            public String getGrandson_count() {
                return grandson_count;
            }
        }
    }
}
