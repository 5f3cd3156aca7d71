/*
 * Builds one comment entry to send: goods id, star count and text, set through setters. The outer
 * class only scopes the nested bean and has no members of its own.
 */
package com.lorroto.personal.order;

public class CommentParam {

    public static class CommentBean {

        /**
         * Has a setter but no getter, so only serialization reads it back.
         */
        private int goods_id;
        /**
         * An int with no range check here, so any value set is sent as given.
         */
        private int total_star;
        private String content;

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }

        public void setTotal_star(int total_star) {
            this.total_star = total_star;
        }

        public int getTotal_star() {
            return total_star;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
