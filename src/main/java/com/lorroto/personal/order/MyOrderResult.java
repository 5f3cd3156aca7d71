/*
 * Read-only model of an order list: a code, then a wrapper whose inner list holds orders with shop
 * name, amount, delivery details and their goods. No setters exist, so reflection fills every
 * field. Only the goods rows implement Serializable, which lets a single item be placed in an
 * Intent extra or Bundle; the order rows and wrappers do not.
 */
package com.lorroto.personal.order;

import java.io.Serializable;
import java.util.List;

public class MyOrderResult {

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
            private String shop_name;
            private String order_amount;
            /**
             * logistics_name and delivery_no use the same names as the extras
             * WuLiuOrdernumsActivity reads, so passing them under these keys fills that screen.
             */
            private String logistics_name;
            private String delivery_no;
            /**
             * May be null or empty; each element is one line item of the order.
             */
            private List<GoodsBean> goods;

            public int getId() {
                return id;
            }

            public String getShop_name() {
                return shop_name;
            }

            public String getOrder_amount() {
                return order_amount;
            }

            public String getLogistics_name() {
                return logistics_name;
            }

            public String getDelivery_no() {
                return delivery_no;
            }

            public List<GoodsBean> getGoods() {
                return goods;
            }

            /**
             * Serializable so a line item can be passed between screens. Every field type here is
             * an int or a String, both serializable, so no extra handling is needed.
             */
            public static class GoodsBean implements Serializable {

                private int goods_id;
                private int order_id;
                private String shop_name;
                private String goods_name;
                private String goods_spec;
                /**
                 * Price and nums are strings here, unlike the double and int in
                 * OrderDetailsResult, so parse them before computing a line total.
                 */
                private String price;
                private String nums;
                private String thumb;

                public int getGoods_id() {
                    return goods_id;
                }

                public int getOrder_id() {
                    return order_id;
                }

                public String getShop_name() {
                    return shop_name;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public String getGoods_spec() {
                    return goods_spec;
                }

                public String getPrice() {
                    return price;
                }

                public String getNums() {
                    return nums;
                }

                public String getThumb() {
                    return thumb;
                }
            }
        }
    }
}
