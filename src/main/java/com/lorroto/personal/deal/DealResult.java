/*
 * Holds the reply to a deal request: a status code, a message and one data object with an id, a
 * user name and a face path; unset fields stay 0 or null.
 */
package com.lorroto.personal.deal;

public class DealResult {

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

        private int id;
        private String user_name;
        private String face_path;

        public int getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getFace_path() {
            return face_path;
        }
    }
}
