/*
 * Reply with only a data list, each entry pairing an int id with a property text.
 */
package com.lorroto.home.joinshop;

import java.util.List;

public class CompanyClassifyResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String property;

        public int getId() {
            return id;
        }

        public String getProperty() {
            return property;
        }
    }
}
