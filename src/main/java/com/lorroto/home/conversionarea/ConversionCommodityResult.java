/*
 * Reply listing goods: an int code and a wrapper DataBeanX whose own data field holds the item
 * list. Each item keeps an int id and, as strings, its thumbnail, goods name, intro, price and
 * goods_number, so numeric values arrive as text and must be parsed before any arithmetic.
 */
package com.lorroto.home.conversionarea;

import java.util.List;

public class ConversionCommodityResult {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    /**
     * The item list sits one level below the top-level data, so callers read it as
     * getData().getData().
     */
    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int id;
            private String thumb;
            private String goods_name;
            private String intro;
            private String price;
            private String goods_number;

            public int getId() {
                return id;
            }

            public String getThumb() {
                return thumb;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getIntro() {
                return intro;
            }

            public String getPrice() {
                return price;
            }

            public String getGoods_number() {
                return goods_number;
            }
        }
    }
}
