/*
 * Collects the fields of a deal request (an amount, a member id, a customer id and a pay
 * password), all as strings and set only through setters.
 */
package com.lorroto.personal.deal;

public class DealParam {

    private String amount;
    private String member_id;
    private String customer_id;
    private String paypassword;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }
}
