/*
 * Read-only model of a response whose wrapped list holds one entry per insurance goods item: id,
 * names, intros, price, two image fields, an order amount and a status held both as a number and
 * as display text. Reflection alone fills the fields.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class InsuranceResult {

    /**
     * An int here, while several sibling results in this package use a String code.
     */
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
            private String intro;
            /**
             * Price and order_amount are strings; parse them before comparing or adding.
             */
            private String price;
            /**
             * Two separate image fields exist, thumb and thumb_path, and either may be null
             * independently.
             */
            private String thumb;
            /**
             * A numeric status kept next to its display text status_name; the two are read
             * separately, so nothing here keeps them in step.
             */
            private int status;
            private String status_name;
            private String goods_intro;
            private String order_amount;
            private String thumb_path;

            public int getId() {
                return id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getIntro() {
                return intro;
            }

            public String getPrice() {
                return price;
            }

            public String getThumb() {
                return thumb;
            }

            public int getStatus() {
                return status;
            }

            public String getStatus_name() {
                return status_name;
            }

            public String getGoods_intro() {
                return goods_intro;
            }

            public String getOrder_amount() {
                return order_amount;
            }

            public String getThumb_path() {
                return thumb_path;
            }
        }
    }
}
