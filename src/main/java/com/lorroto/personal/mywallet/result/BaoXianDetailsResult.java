/*
 * Read-only model of a response whose wrapped list holds dated rows, each with a message and three
 * related string values. No setters exist, so reflection fills every field.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class BaoXianDetailsResult {

    /**
     * A String, not an int as in some sibling results.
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

            private String create_time;
            private String message;
            /**
             * These three values are strings, so parse them before any sum or comparison; an empty
             * or non-numeric value would make parsing throw.
             */
            private String insurance;
            private String balance_insurance;
            private String balance_return_insurance;

            public String getCreate_time() {
                return create_time;
            }

            public String getMessage() {
                return message;
            }

            public String getInsurance() {
                return insurance;
            }

            public String getBalance_insurance() {
                return balance_insurance;
            }

            public String getBalance_return_insurance() {
                return balance_return_insurance;
            }
        }
    }
}
