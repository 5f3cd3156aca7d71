/*
 * Read-only model of a response whose wrapped list holds dated rows, each with a type name, a
 * reserve_point value and its balance_ counterpart. Only reflection fills the fields.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class ChuBeiDetailsResult {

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
             * A string value that needs parsing before arithmetic, as does the balance beside it.
             */
            private String reserve_point;
            private String balance_reserve_point;

            public String getCreate_time() {
                return create_time;
            }

            public String getType_name() {
                return type_name;
            }

            public String getReserve_point() {
                return reserve_point;
            }

            public String getBalance_reserve_point() {
                return balance_reserve_point;
            }
        }
    }
}
