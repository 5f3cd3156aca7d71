/*
 * Gson target for the buy-now preview: totals for the whole order and a list of shops, each with
 * its own amounts and goods lines. Every level implements Serializable, so the whole parsed tree
 * can go into an Intent or Bundle extra. A nested class without it would make serialization fail.
 */
package com.lorroto.cart;

import java.io.Serializable;
import java.util.List;

public class BuyNowResult implements Serializable {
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

    public static class DataBean implements Serializable {
        /**
         * Sums for the whole order across all shops.
         */
        private TotalBean total;
        private List<GoodsBeanX> goods;

        public TotalBean getTotal() {
            return total;
        }

        public List<GoodsBeanX> getGoods() {
            return goods;
        }

        public static class TotalBean implements Serializable {
            /**
             * Amounts stay as the strings sent, so they must be parsed before any arithmetic.
             */
            private String goods_amount;
            private String shipping_fee;
            private String order_amount;

            public String getGoods_amount() {
                return goods_amount;
            }

            public String getShipping_fee() {
                return shipping_fee;
            }

            public String getOrder_amount() {
                return order_amount;
            }
        }

        /**
         * One entry per shop, grouping that shop's goods with its own subtotal and shipping fee.
         */
        public static class GoodsBeanX implements Serializable {
            private int shop_id;
            private String shop_name;
            private String goods_amount;
            private String shipping_fee;
            private List<GoodsBean> goods;

            public int getShop_id() {
                return shop_id;
            }

            public String getShop_name() {
                return shop_name;
            }

            public String getGoods_amount() {
                return goods_amount;
            }

            public String getShipping_fee() {
                return shipping_fee;
            }

            public List<GoodsBean> getGoods() {
                return goods;
            }

            public static class GoodsBean implements Serializable {
                private String goods_name;
                private String goods_spec;
                private String goods_price;
                /**
                 * The quantity is an int, while the price is a string.
                 */
                private int nums;
                private String thumb;

                public String getGoods_name() {
                    return goods_name;
                }

                public String getGoods_spec() {
                    return goods_spec;
                }

                public String getGoods_price() {
                    return goods_price;
                }

                public int getNums() {
                    return nums;
                }

                public String getThumb() {
                    return thumb;
                }
            }
        }
    }
}
