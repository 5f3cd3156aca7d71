/*
 * Holds a message list response: a status code and a flat list, with no extra wrapper, whose
 * entries each have a type, a link id, a title, content and an update time.
 */
package com.lorroto.message;

import java.util.List;

public class MessageListResult {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int type;
        private int link_id;
        private String title;
        private String content;
        /**
         * Stored as a long rather than an int, so time values beyond the int range fit.
         */
        private long update_time;

        public int getType() {
            return type;
        }

        public int getLink_id() {
            return link_id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getUpdate_time() {
            return update_time;
        }
    }
}
