/*
 * Mutable holder for a member identifier and a pay password, with plain getters and setters that
 * store and return each value as given.
 */
package com.lorroto.personal.mywallet.result;

public class BankCardParam {

    String member_id;
    String paypassword;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPaypassword() {
        return paypassword;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }
}
