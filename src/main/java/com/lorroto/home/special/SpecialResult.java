/*
 * Holds the data for a special page: a status code and one data object carrying two lists, topic
 * banners with ids and adverts with a picture path, a type and a link id.
 */
package com.lorroto.home.special;

import java.util.List;

public class SpecialResult {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TopicBean> topic;
        private List<AdvertBean> advert;

        public List<TopicBean> getTopic() {
            return topic;
        }

        public List<AdvertBean> getAdvert() {
            return advert;
        }

        public static class TopicBean {
            private int id;
            private String banner;

            public int getId() {
                return id;
            }

            public String getBanner() {
                return banner;
            }
        }

        public static class AdvertBean {
            private String picture_path;
            /**
             * The int type and link_id are read separately; the class itself does not say what
             * kind of target a given link_id refers to.
             */
            private int type;
            private int link_id;

            public String getPicture_path() {
                return picture_path;
            }

            public int getType() {
                return type;
            }

            public int getLink_id() {
                return link_id;
            }
        }
    }
}
