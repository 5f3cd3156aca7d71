/*
 * Read-only model of a response that carries a code, a message and one user's team summary: name,
 * rank, avatar path, creation time and three per-level counts. No field has a setter, so values
 * arrive only through reflection. An unset field stays null, or zero for the numbers.
 */
package com.lorroto.personal.myteam;

public class MyTeamInfoResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_name;
        private String rank_name;
        private String face_path;
        /**
         * Kept as a raw long, not a formatted string, so any display needs a conversion first.
         */
        private long create_time;
        private TotalBean total;

        public String getUser_name() {
            return user_name;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getFace_path() {
            return face_path;
        }

        public long getCreate_time() {
            return create_time;
        }

        public TotalBean getTotal() {
            return total;
        }

        /**
         * Groups three counts by level; if the nested object is absent, getTotal returns null, so
         * check it before reading any level.
         */
        public static class TotalBean {

            private int level1;
            private int level2;
            private int level3;

            public int getLevel1() {
                return level1;
            }

            public int getLevel2() {
                return level2;
            }

            public int getLevel3() {
                return level3;
            }
        }
    }
}
