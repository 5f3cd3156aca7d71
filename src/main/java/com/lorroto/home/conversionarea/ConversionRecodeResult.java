/*
 * Record list reply: code, msg and a wrapper whose data field holds the records, read as
 * getData().getData(). Each record has int id, goods_id and status, a long pay_time, and goods
 * name, price and thumb as strings.
 */
package com.lorroto.home.conversionarea;

import java.util.List;

public class ConversionRecodeResult {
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
            private int id;
            private int goods_id;
            private String goods_name;
            /**
             * Parsed as a long, so values beyond the int range still fit.
             */
            private long pay_time;
            private String price;
            private String thumb;
            private int status;

            public int getId() {
                return id;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public long getPay_time() {
                return pay_time;
            }

            public String getPrice() {
                return price;
            }

            public String getThumb() {
                return thumb;
            }

            public int getStatus() {
                return status;
            }

            /**
             * status is the only field with a setter, so it is the one value the client can change
             * on a parsed record.
             */
            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
