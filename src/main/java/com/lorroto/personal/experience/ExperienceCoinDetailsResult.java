/*
 * Holds an experience-coin history: a status code, a message and a wrapped list of records, each
 * with a creation time, a type name, a coin amount and a balance value.
 */
package com.lorroto.personal.experience;

import java.util.List;

public class ExperienceCoinDetailsResult {

    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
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
             * The amount and the balance are both strings, so any arithmetic on them needs parsing
             * first.
             */
            private String exp_coins;
            private String balance_exp_coins;

            public String getCreate_time() {
                return create_time;
            }

            public String getType_name() {
                return type_name;
            }

            public String getExp_coins() {
                return exp_coins;
            }

            public String getBalance_exp_coins() {
                return balance_exp_coins;
            }
        }
    }
}
