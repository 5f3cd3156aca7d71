/*
 * Holds a shop's goods list: a status code and a wrapped list of items, each with an id, a name, a
 * thumbnail, a nested price and a status.
 */
package com.lorroto.personal.myshop;

import java.util.List;

public class CommodityInfoResult {

    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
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

            private int id;
            private String goods_name;
            private String thumb;
            /**
             * The price sits in its own object; read it as getPrice().getPrice(), which gives a
             * string.
             */
            private PriceBean price;
            private int status;

            public int getId() {
                return id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getThumb() {
                return thumb;
            }

            public PriceBean getPrice() {
                return price;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Status is the only field of an item with a setter, so it alone can be changed after
             * the item is filled in.
             */
            public void setStatus(int status) {
                this.status = status;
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
