/*
 * Read-only model of a response whose wrapped list holds rows of message, creation time and
 * amount. All row values are strings.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class BalanceDetailsResult {

    /**
     * Unlike several sibling results, code is a String here, so compare it as text.
     */
    private String code;
    private DataBeanX data;

    public String getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String message;
            private String create_time;
            private String amount;

            public String getMessage() {
                return message;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
