/*
 * Advert list reply: code, msg and a list of entries with a picture path, an int type and an int
 * link_id, the same shape as HomeResult.DataBean.AdvertBean.
 */
package com.lorroto.home.experience;

import java.util.List;

public class AdvertResult {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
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
}
