/*
 * Holds, under getData(), three strings named amount, unpayed and payed. No field has a setter, so
 * each stays null unless something outside fills it.
 */
package com.lorroto.personal.shopwallet.result;

public class WithDrowCashResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String amount;
        private String unpayed;
        private String payed;

        public String getAmount() {
            return amount;
        }

        public String getUnpayed() {
            return unpayed;
        }

        public String getPayed() {
            return payed;
        }
    }
}
