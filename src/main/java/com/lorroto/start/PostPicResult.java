/*
 * Holds an upload reply: an int code, a message and, under getData(), a pic string and a path
 * string. All of them are read-only.
 */
package com.lorroto.start;

public class PostPicResult {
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

    public static class DataBean {
        private String pic;
        private String path;

        public String getPic() {
            return pic;
        }

        public String getPath() {
            return path;
        }
    }
}
