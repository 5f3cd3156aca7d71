/*
 * Holds a reply made of a string code and a list reached as getData().getData(). Each entry has a
 * creation time, a type name, a return_point figure and a balance_return_point figure, all strings
 * with no setters.
 */
package com.lorroto.personal.shopwallet.result;

import java.util.List;

public class DaiFanDetailsResult {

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
             * Both figures are raw, unparsed strings, so callers parse them and must handle null.
             */
            private String return_point;
            private String balance_return_point;

            public String getCreate_time() {
                return create_time;
            }

            public String getType_name() {
                return type_name;
            }

            public String getReturn_point() {
                return return_point;
            }

            public String getBalance_return_point() {
                return balance_return_point;
            }
        }
    }
}
