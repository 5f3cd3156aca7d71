/*
 * Home index reply read by HomeFregment: code, msg, and data with a shop list and an advert list.
 * Each shop gives only a thumbnail path and a shop_id; each advert gives a picture path, an int
 * type and a link_id.
 */
package com.lorroto.home.fragment;

import java.util.List;

public class HomeResult {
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
        private List<ShopBean> shop;
        private List<AdvertBean> advert;

        public List<ShopBean> getShop() {
            return shop;
        }

        public List<AdvertBean> getAdvert() {
            return advert;
        }

        public static class ShopBean {
            private String thumb_path;
            private int shop_id;

            public String getThumb_path() {
                return thumb_path;
            }

            public int getShop_id() {
                return shop_id;
            }
        }

        /**
         * In HomeFregment, type 1 opens an article, 2 a shop, 3 a commodity, and any other value a
         * topic page, each given link_id as its id.
         */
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
    }
}
