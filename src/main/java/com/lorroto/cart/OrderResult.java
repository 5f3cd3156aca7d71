/*
 * Reply to an order request: an int code, a msg text, and a data object whose only field is an id
 * string.
 */
package com.lorroto.cart;

public class OrderResult {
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
        private String id;

        public String getId() {
            return id;
        }
    }
}
