/*
 * Write-only request body for an exchange: member id, amount and pay password, all strings; the
 * amount is sent as given, with no checks here.
 */
package com.lorroto.personal.shopwallet;

public class CreditsExchangeParam {

    private String member_id;
    private String amount;
    private String paypassword;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }
}
