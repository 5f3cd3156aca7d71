/*
 * Read-only wrapper for a string code and a data object with one int id, which stays zero if the
 * field is absent.
 */
package com.lorroto.personal.mywallet.result;

public class InsuranceDataResult {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        public int getId() {
            return id;
        }
    }
}
