/*
 * Holds one card record under getData(), with the bank name, card number and logo as strings. No
 * field has a setter, so each stays null unless something outside fills it.
 */
package com.lorroto.personal.shopwallet.result;

public class BankCardResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String bank_name;
        private String card_no;
        private String logo;

        public String getBank_name() {
            return bank_name;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getLogo() {
            return logo;
        }
    }
}
