/*
 * Reply for a single text block: code, msg, and data whose only field is content.
 */
package com.lorroto.home.conversionarea;

public class IntroduceResult {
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
        private String content;

        public String getContent() {
            return content;
        }
    }
}
