/*
 * Read-only model of a response whose wrapped list holds dated rows, each with a type name, a
 * love_fund value and its balance_ counterpart. Reflection alone fills these fields.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class JiJinDetailsResult {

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
            private String type_name;
            /**
             * Both fund values are strings, so parse them before arithmetic.
             */
            private String love_fund;
            private String balance_love_fund;

            public String getCreate_time() {
                return create_time;
            }

            public String getType_name() {
                return type_name;
            }

            public String getLove_fund() {
                return love_fund;
            }

            public String getBalance_love_fund() {
                return balance_love_fund;
            }
        }
    }
}
