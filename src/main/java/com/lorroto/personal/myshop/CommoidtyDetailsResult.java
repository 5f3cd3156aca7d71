/*
 * Holds the full detail of one goods item in a single data object with no status code. This covers
 * its ids and collection flag, name, prices, sales and stock figures, texts, category, spec rows,
 * two picture lists, a comment summary and the owning shop. Each nested type covers one of these
 * parts. Nothing in the class writes a field, so any part not filled in stays 0 or null.
 */
package com.lorroto.personal.myshop;

import java.util.List;

public class CommoidtyDetailsResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int shop_id;
        /**
         * An int flag rather than a boolean; the class does not fix which values mean collected.
         */
        private int is_collection;
        private String goods_name;
        /**
         * Price and market price each pair a string value with a numeric max; the two are kept
         * separately, and nothing here relates them.
         */
        private PriceBean price;
        private MarketPriceBean market_price;
        /**
         * The sales count, goods number and shipping fee are strings, not numbers.
         */
        private String sells_count;
        private String goods_number;
        private String shipping_fee;
        private String content;
        private String intro;
        private int cate_id;
        private String cate_name;
        /**
         * Each spec row has the same four string fields as AttributeCommodityParam, but this type
         * has no setters.
         */
        private List<SpecBean> spec;
        /**
         * pictures and imgs share the PicturesBean type, and each entry has both pic and pic_path;
         * which of the two to use is left to the caller.
         */
        private List<PicturesBean> pictures;
        private List<PicturesBean> imgs;
        /**
         * Only a summary: a total count and one newest comment.
         */
        private CommentBean comment;
        private ShopBean shop;

        public int getId() {
            return id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public int getIs_collection() {
            return is_collection;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public PriceBean getPrice() {
            return price;
        }

        public MarketPriceBean getMarket_price() {
            return market_price;
        }

        public String getSells_count() {
            return sells_count;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public String getContent() {
            return content;
        }

        public String getIntro() {
            return intro;
        }

        public int getCate_id() {
            return cate_id;
        }

        public String getCate_name() {
            return cate_name;
        }

        public List<SpecBean> getSpec() {
            return spec;
        }

        public List<PicturesBean> getPictures() {
            return pictures;
        }

        public List<PicturesBean> getImgs() {
            return imgs;
        }

        public CommentBean getComment() {
            return comment;
        }

        public ShopBean getShop() {
            return shop;
        }

        public static class PriceBean {

            private String price;
            /**
             * Kept as a double while price is a string, so the two need different handling when
             * compared.
             */
            private double max;

            public String getPrice() {
                return price;
            }

            public double getMax() {
                return max;
            }
        }

        public static class MarketPriceBean {

            private String market_price;
            private double max;

            public String getMarket_price() {
                return market_price;
            }

            public double getMax() {
                return max;
            }
        }

        public static class SpecBean {

            private String market_price;
            private String goods_price;
            private String goods_spec;
            private String goods_number;

            public String getMarket_price() {
                return market_price;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_spec() {
                return goods_spec;
            }

            public String getGoods_number() {
                return goods_number;
            }
        }

        public static class PicturesBean {

            private String pic;
            private String pic_path;

            public String getPic() {
                return pic;
            }

            public String getPic_path() {
                return pic_path;
            }
        }

        public static class CommentBean {

            private int total;
            private NewestBean newest;

            public int getTotal() {
                return total;
            }

            public NewestBean getNewest() {
                return newest;
            }

            /**
             * Holds a single comment with its text, author name and date string; it stays null
             * when not filled in.
             */
            public static class NewestBean {

                private String content;
                private String user_name;
                private String create_date;

                public String getContent() {
                    return content;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getCreate_date() {
                    return create_date;
                }
            }
        }

        /**
         * Holds only the name, weixin and logo of the owning shop; the shop's id sits in shop_id
         * on the outer item.
         */
        public static class ShopBean {

            private String name;
            private String weixin;
            private String logo;

            public String getName() {
                return name;
            }

            public String getWeixin() {
                return weixin;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
