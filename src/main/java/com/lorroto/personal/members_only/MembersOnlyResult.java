/*
 * Holds the members-only page data: a status code, a message and one data object with three parts.
 * These are a list of adverts, the member's own face, name and rank name, and a list of ranks,
 * each with an id and a price string. The advert entries have the same fields as the adverts on
 * the special page.
 */
package com.lorroto.personal.members_only;

import java.util.List;

public class MembersOnlyResult {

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

        private List<AdvertBean> advert;
        /**
         * A single object rather than a list; it stays null if not filled in.
         */
        private MemberBean member;
        private List<RankBean> rank;

        public List<AdvertBean> getAdvert() {
            return advert;
        }

        public MemberBean getMember() {
            return member;
        }

        public List<RankBean> getRank() {
            return rank;
        }

        public static class AdvertBean {

            private String picture_path;
            private int type;
            private int link_id;

            public String getPicture_path() {
                return picture_path;
            }

            public int getType() {
                return type;
            }

            public int getLink_id() {
                return link_id;
            }
        }

        public static class MemberBean {

            private String face;
            private String user_name;
            private String rank_name;

            public String getFace() {
                return face;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getRank_name() {
                return rank_name;
            }
        }

        public static class RankBean {

            private int id;
            /**
             * The price is a string, so comparing or summing ranks needs parsing first.
             */
            private String price;

            public int getId() {
                return id;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
