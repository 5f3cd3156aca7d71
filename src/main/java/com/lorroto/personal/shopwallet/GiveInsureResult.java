/*
 * Read-only model of a response with a code, a message and one record: order number, name fields,
 * an amount, times, a start and end date, and content. All record fields are strings, so dates and
 * amounts need parsing before comparing. Reflection alone fills them.
 */
package com.lorroto.personal.shopwallet;

public class GiveInsureResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String order_no;
        private String ensurance_name;
        private String real_name;
        private String amount;
        private String times;
        private String start_date;
        private String end_date;
        private String content;

        public String getOrder_no() {
            return order_no;
        }

        public String getEnsurance_name() {
            return ensurance_name;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAmount() {
            return amount;
        }

        public String getTimes() {
            return times;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getContent() {
            return content;
        }
    }
}
