/*
 * Holds one user's experience-coin summary: a user name, a face path and three coin figures
 * (current, total and used), alongside a status code and a message.
 */
package com.lorroto.personal.experience;

public class ExperienceCoinResult {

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

        private String user_name;
        /**
         * All coin figures are strings; nothing here checks that they are numbers or that they add
         * up.
         */
        private String exp_coins;
        private String total_exp_coins;
        private String used_exp_coins;
        private String face_path;

        public String getUser_name() {
            return user_name;
        }

        public String getExp_coins() {
            return exp_coins;
        }

        public String getTotal_exp_coins() {
            return total_exp_coins;
        }

        public String getUsed_exp_coins() {
            return used_exp_coins;
        }

        public String getFace_path() {
            return face_path;
        }
    }
}
