/*
 * Holds a two-level category tree: a top-level list of named groups, each with a child list of
 * categories that carry an id and a name. Only the children have ids here.
 */
package com.lorroto.personal.myshop;

import java.util.List;

public class CommodityClassifyReuslt {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private List<ChildBean> child;

        public String getName() {
            return name;
        }

        public List<ChildBean> getChild() {
            return child;
        }

        public static class ChildBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
