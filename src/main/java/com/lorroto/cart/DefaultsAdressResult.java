/*
 * Gson target for the default-address response read by AdressManageActivity. It holds the status
 * code as a String, which that screen compares with "200", plus the contact, region names and
 * street address. The region comes as names, not codes, so the screen has to look up the county
 * code itself.
 */
package com.lorroto.cart;

public class DefaultsAdressResult {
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
        private String contact_name;
        private String contact_tel;
        /**
         * Names, not codes, for province, city and area. For municipalities, the city name is the
         * one the lookup in AdressManageActivity expects.
         */
        private String province_name;
        private String city_name;
        private String area_name;
        private String address;

        public int getId() {
            return id;
        }

        public String getContact_name() {
            return contact_name;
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
    }
}
