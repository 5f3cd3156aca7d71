/*
 * Holds an int code and a message, read through getters and never set here.
 */
package com.lorroto.start;

public class CodeResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
