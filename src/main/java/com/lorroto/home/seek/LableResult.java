/*
 * Label list reply: an int code and a list of entries, each holding only a name.
 */
package com.lorroto.home.seek;

import java.util.List;

public class LableResult {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
