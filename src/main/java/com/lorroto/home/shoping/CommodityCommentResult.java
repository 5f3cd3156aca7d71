/*
 * Holds a page of comments. The outer data wraps an inner list, and each entry carries the
 * commenter's name and face, a date string, the text, a star total and a nested reply object that
 * holds its own content.
 */
package com.lorroto.home.shoping;

import java.util.List;

public class CommodityCommentResult {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String user_name;
            private String create_date;
            private String content;
            private String face;
            /**
             * Stays null unless filled in, so check it before reading the reply's content.
             */
            private ReplyBean reply;
            /**
             * Kept as an int, while the date stays a raw string.
             */
            private int total_star;

            public String getUser_name() {
                return user_name;
            }

            public String getCreate_date() {
                return create_date;
            }

            public String getContent() {
                return content;
            }

            public String getFace() {
                return face;
            }

            public ReplyBean getReply() {
                return reply;
            }

            public int getTotal_star() {
                return total_star;
            }

            public static class ReplyBean {
                private String content;

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
