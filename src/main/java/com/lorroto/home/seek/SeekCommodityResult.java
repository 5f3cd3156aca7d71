/*
 * Goods search reply: code and a wrapper whose data field holds the item list. Each item's price
 * is a PriceBean object rather than a string, so the JSON nests it as price.price and the text is
 * reached through getPrice().getPrice().
 */
package com.lorroto.home.seek;

import java.util.List;

public class SeekCommodityResult {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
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
            private String goods_name;
            private PriceBean price;
            private String thumb;

            public int getId() {
                return id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public PriceBean getPrice() {
                return price;
            }

            public String getThumb() {
                return thumb;
            }

            public static class PriceBean {
                private String price;

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
