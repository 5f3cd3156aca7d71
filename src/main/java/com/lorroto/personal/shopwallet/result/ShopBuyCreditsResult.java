/*
 * Holds, under getData(), an amount_to_point string and a list of entries, each pairing a
 * point_name with an amount. Every field is a string or a list, and none has a setter.
 */
package com.lorroto.personal.shopwallet.result;

import java.util.List;

public class ShopBuyCreditsResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String amount_to_point;
        /**
         * The getter returns the stored list itself, so it may be null.
         */
        private List<ListsBean> lists;

        public String getAmount_to_point() {
            return amount_to_point;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {

            private String point_name;
            private String amount;

            public String getPoint_name() {
                return point_name;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
