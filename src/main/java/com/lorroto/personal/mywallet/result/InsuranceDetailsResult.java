/*
 * Read-only model of a single item's details: a list of picture paths, a price, content text and
 * agreement text. Fields are filled only by reflection.
 */
package com.lorroto.personal.mywallet.result;

import java.util.List;

public class InsuranceDetailsResult {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * May be null if absent; each entry wraps one picture path.
         */
        private List<PicturesBean> pictures;
        /**
         * A string, so parse it before any calculation.
         */
        private String price;
        private String content;
        private String agreement;

        public List<PicturesBean> getPictures() {
            return pictures;
        }

        public String getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }

        public String getAgreement() {
            return agreement;
        }

        /**
         * Holds one path per picture; the outer list keeps the order the response gave.
         */
        public static class PicturesBean {

            private String pic_path;

            public String getPic_path() {
                return pic_path;
            }
        }
    }
}
