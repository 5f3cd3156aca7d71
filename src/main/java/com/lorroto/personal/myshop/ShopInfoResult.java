/*
 * Holds one shop's profile in a single data object with no status code. It covers the ids of the
 * shop and its member, name, weixin, phone, an address split into province, city and area names
 * plus an address line, intro, area, logo and banner paths, a collection flag, a theme and a list
 * of goods categories.
 */
package com.lorroto.personal.myshop;

import java.util.List;

public class ShopInfoResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int member_id;
        private String name;
        private String weixin;
        private String contact_tel;
        private String province_name;
        private String city_name;
        private String area_name;
        private String address;
        private String intro;
        /**
         * area is a separate string from area_name; the class keeps both without relating them.
         */
        private String area;
        private String logo_path;
        private String banner_path;
        /**
         * An int flag, like the goods detail's is_collection, not a boolean.
         */
        private int is_collection;
        /**
         * A single theme object, left null if not filled in.
         */
        private ThemesBean themes;
        /**
         * Reading color or banner_path from a category row gives null unless the row itself
         * carries them.
         */
        private List<ThemesBean> goods_cate; // goods_cate rows {id, name} share the themes shape

        public int getId() {
            return id;
        }

        public int getMember_id() {
            return member_id;
        }

        public String getName() {
            return name;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getContact_tel() {
            return contact_tel;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getAddress() {
            return address;
        }

        public String getIntro() {
            return intro;
        }

        public String getArea() {
            return area;
        }

        public String getLogo_path() {
            return logo_path;
        }

        public String getBanner_path() {
            return banner_path;
        }

        public int getIs_collection() {
            return is_collection;
        }

        public ThemesBean getThemes() {
            return themes;
        }

        public List<ThemesBean> getGoods_cate() {
            return goods_cate;
        }

        /**
         * Serves both as the shop theme, with a color and banner path, and as each goods category
         * row.
         */
        public static class ThemesBean {

            private int id;
            private String name;
            private String color;
            private String banner_path;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }

            public String getBanner_path() {
                return banner_path;
            }
        }
    }
}
