/*
 * Read-only model of one person's record: name, sex label, phone, ID card number, a status as both
 * number and text, and content. Reflection alone fills the fields.
 */
package com.lorroto.personal.mywallet.result;

public class MyInsuranceDetailsResult {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String real_name;
        private String sex_name;
        private String phone;
        private String idcard_no;
        /**
         * A numeric status that sits beside status_name; the two are read separately, so nothing
         * here keeps them matched.
         */
        private int status;
        private String status_name;
        private String content;

        public String getReal_name() {
            return real_name;
        }

        public String getSex_name() {
            return sex_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getIdcard_no() {
            return idcard_no;
        }

        public int getStatus() {
            return status;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getContent() {
            return content;
        }
    }
}
