/*
 * Category list reply with no code field: only data, a list of entries, each with an int id, a
 * name and a thumb path.
 */
package com.lorroto.home.joinshop;

import java.util.List;

public class CateClassifyResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String thumb;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
