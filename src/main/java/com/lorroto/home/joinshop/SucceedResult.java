/*
 * Reply with code, msg and data holding two ints, status and id; values missing from the JSON
 * parse as 0.
 */
package com.lorroto.home.joinshop;

public class SucceedResult {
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
        private int status;
        private int id;

        public int getStatus() {
            return status;
        }

        public int getId() {
            return id;
        }
    }
}
