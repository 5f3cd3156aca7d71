/*
 * Detail reply for one item: code, msg and data with an int id, string fields from goods_name to
 * thumb_path, and a list of pictures.
 */
package com.lorroto.home.conversionarea;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable here and on both nested types, because Java serialization walks into data and each
 * picture and fails on any member whose type is not Serializable.
 */
public class ConversionDetailsResult implements Serializable {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String goods_name;
        private String price;
        private String sells_count;
        private String goods_number;
        private String shipping_fee;
        private String intro;
        private String content;
        private String thumb_path;
        /**
         * Each PicturesBean holds a single pic path; Gson leaves this null when the JSON has no
         * pictures key.
         */
        private List<PicturesBean> pictures;

        public int getId() {
            return id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getPrice() {
            return price;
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

        public String getIntro() {
            return intro;
        }

        public String getContent() {
            return content;
        }

        public String getThumb_path() {
            return thumb_path;
        }

        public List<PicturesBean> getPictures() {
            return pictures;
        }

        /**
         * Needed so that serializing a DataBean with a non-empty pictures list does not throw
         * NotSerializableException.
         */
        public static class PicturesBean implements Serializable {
            private String pic;

            public String getPic() {
                return pic;
            }
        }
    }
}
