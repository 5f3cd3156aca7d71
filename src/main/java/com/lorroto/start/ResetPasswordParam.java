/*
 * Carries the fields of a password change as write-only strings: mobile, mobile_code, password,
 * repassword and old_password. The class only stores these values and does not compare password
 * with repassword.
 */
package com.lorroto.start;

public class ResetPasswordParam {
    private String mobile;
    private String mobile_code;
    private String password;
    private String repassword;
    private String old_password;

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

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }
}
