/*
 * Holds a user's collected shops: a status code, a message and a wrapped list whose entries give a
 * shop_id, a name, an intro and a logo.
 */
package com.lorroto.personal.collect;

import java.util.List;

public class ShopCollectResult {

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

            /**
             * Named shop_id here, unlike the plain id used by the shop list and search entries,
             * which otherwise have the same fields.
             */
            private int shop_id;
            private String name;
            private String intro;
            private String logo;

            public int getShop_id() {
                return shop_id;
            }

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
