/*
 * Read-only model of a wallet summary: code, message and a data object with eight balances, all
 * strings. Reflection alone fills the fields, and an absent data object leaves getData null.
 */
package com.lorroto.personal.mywallet.result;

public class MyWalletResult {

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

        /**
         * Every balance here is a string, so parse each one before adding or comparing them; an
         * empty value would make parsing throw.
         */
        private String amount;
        private String return_point;
        private String point;
        private String reserve_point;
        private String stock;
        private String love_fund;
        private String insurance;
        private String exp_coins;

        public String getAmount() {
            return amount;
        }

        public String getReturn_point() {
            return return_point;
        }

        public String getPoint() {
            return point;
        }

        public String getReserve_point() {
            return reserve_point;
        }

        public String getStock() {
            return stock;
        }

        public String getLove_fund() {
            return love_fund;
        }

        public String getInsurance() {
            return insurance;
        }

        public String getExp_coins() {
            return exp_coins;
        }
    }
}
