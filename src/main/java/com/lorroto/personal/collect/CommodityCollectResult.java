/*
 * Holds a user's collected goods: a status code, a message and a wrapped list in which each entry
 * has its own id, a goods id, the goods name, a thumbnail and a price object.
 */
package com.lorroto.personal.collect;

import java.util.List;

public class CommodityCollectResult {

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

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * Each entry carries both its own id and a separate goods_id.
             */
            private int id;
            private int goods_id;
            private String goods_name;
            /**
             * The price is nested one level deeper, so reading it takes getPrice().getPrice(), and
             * the value itself is a string, not a number.
             */
            private PriceBean price;
            private String thumb;

            public int getId() {
                return id;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public PriceBean getPrice() {
                return price;
            }

            public String getThumb() {
                return thumb;
            }

            public static class PriceBean {

                private String price;

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
