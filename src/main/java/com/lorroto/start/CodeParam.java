/*
 * Carries a mobile number and is write-only: it has a setter and no getter.
 */
package com.lorroto.start;

public class CodeParam {
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
