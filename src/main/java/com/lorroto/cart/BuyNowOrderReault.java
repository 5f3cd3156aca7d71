/*
 * Gson target for the order-creation response: an integer status code, a message, and the new
 * order's id and amount, both kept as strings.
 */
package com.lorroto.cart;

public class BuyNowOrderReault {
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
        private String order_id;
        private String order_amount;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_amount() {
            return order_amount;
        }
    }
}
