/*
 * Cart reply: code plus data holding two shop-grouped lists, supplier and shop, each group
 * carrying its goods. Both lists use one goods type, SupplierBean.GoodsBean, so a cart line has
 * the same fields under either group. Only supplier groups and goods carry choosed flags and
 * setters, so selections and quantities can be changed on the parsed objects in place.
 */
package com.lorroto.home.fragment;

import java.util.List;

public class CartResult {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<SupplierBean> supplier;
        private List<ShopBean> shop;

        public List<SupplierBean> getSupplier() {
            return supplier;
        }

        public List<ShopBean> getShop() {
            return shop;
        }

        public static class SupplierBean {
            private int shop_id;
            private String shop_name;
            /**
             * Selection flag for the whole group; when the JSON lacks it, Gson leaves it false.
             */
            private boolean choosed;
            private List<GoodsBean> goods;

            public int getShop_id() {
                return shop_id;
            }

            public void setShop_id(int shop_id) {
                this.shop_id = shop_id;
            }

            public String getShop_name() {
                return shop_name;
            }

            public void setShop_name(String shop_name) {
                this.shop_name = shop_name;
            }

            public boolean isChoosed() {
                return choosed;
            }

            public void setChoosed(boolean choosed) {
                this.choosed = choosed;
            }

            public List<GoodsBean> getGoods() {
                return goods;
            }

            public void setGoods(List<GoodsBean> goods) {
                this.goods = goods;
            }

            /**
             * One cart line: cart_id, goods_id and nums as ints; name, spec, both prices and thumb
             * as strings.
             */
            public static class GoodsBean {
                private int cart_id;
                private int goods_id;
                private String goods_name;
                private String goods_spec;
                private String goods_price;
                private String market_price;
                private int nums;
                private String thumb;
                private boolean choosed;

                public int getCart_id() {
                    return cart_id;
                }

                public int getGoods_id() {
                    return goods_id;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public String getGoods_spec() {
                    return goods_spec;
                }

                public String getGoods_price() {
                    return goods_price;
                }

                public String getMarket_price() {
                    return market_price;
                }

                public int getNums() {
                    return nums;
                }

                /**
                 * nums and choosed are the only goods fields with setters, so quantity and
                 * selection can change locally while ids and prices stay as parsed.
                 */
                public void setNums(int nums) {
                    this.nums = nums;
                }

                public String getThumb() {
                    return thumb;
                }

                public boolean isChoosed() {
                    return choosed;
                }

                public void setChoosed(boolean choosed) {
                    this.choosed = choosed;
                }
            }
        }

        /**
         * Shop groups expose only getters, so unlike supplier groups they cannot be selected or
         * edited after parsing.
         */
        public static class ShopBean {
            private int shop_id;
            private String shop_name;
            /**
             * Reuses the supplier goods type, so code written for a GoodsBean handles lines from
             * both groups.
             */
            private List<SupplierBean.GoodsBean> goods;

            public int getShop_id() {
                return shop_id;
            }

            public String getShop_name() {
                return shop_name;
            }

            public List<SupplierBean.GoodsBean> getGoods() {
                return goods;
            }
        }
    }
}
