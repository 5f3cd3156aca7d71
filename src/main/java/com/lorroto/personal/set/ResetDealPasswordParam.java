/*
 * Request body for a password reset: mobile, code, password and repeat, all set through setters
 * with no getters. Nothing here checks that the two passwords match.
 */
package com.lorroto.personal.set;

public class ResetDealPasswordParam {

    private String mobile;
    private String mobile_code;
    private String password;
    private String repassword;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile_code(String mobile_code) {
        this.mobile_code = mobile_code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepassword(String repassword) {
        this.repassword = repassword;
    }
}
