/*
 * Read-only model of one order's details: amount, status text, order number, creation time,
 * contact, a four-part address, shop name and the list of goods. Reflection alone fills the
 * fields. The goods rows implement Serializable so they can be passed between screens, and here
 * they hold price and quantity as numbers.
 */
package com.lorroto.personal.order;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsResult {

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

        private String order_amount;
        private String status_name;
        private String order_no;
        /**
         * A raw long, so convert it before display.
         */
        private long create_time;
        private String contact_name;
        private String contact_tel;
        /**
         * The address arrives in four parts: province, city, area and street. A full line comes
         * from joining them, and any part may be null.
         */
        private String province_name;
        private String city_name;
        private String area_name;
        private String address;
        private String shop_name;
        /**
         * May be null or empty; each element is one purchased item.
         */
        private List<GoodsBean> goods;

        public String getOrder_amount() {
            return order_amount;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getContact_tel() {
            return contact_tel;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getAddress() {
            return address;
        }

        public String getShop_name() {
            return shop_name;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * Serializable for passing an item between screens; every field type here is a primitive
         * or a String.
         */
        public static class GoodsBean implements Serializable {

            private int order_id;
            private String shop_name;
            private String goods_name;
            private String goods_spec;
            /**
             * A double, so computed totals carry binary rounding: for example, a price of 0.1 with
             * nums 3 gives 0.1 * 3 = 0.30000000000000004, so format the result before showing it.
             */
            private double price;
            private int nums;
            private String thumb;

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

            public double getPrice() {
                return price;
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
