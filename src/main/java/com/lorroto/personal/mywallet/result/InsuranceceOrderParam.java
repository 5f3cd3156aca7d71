/*
 * Write-only request body for an order payment: four string setters and no getters, so the fields
 * are read only by whatever serializes the object.
 */
package com.lorroto.personal.mywallet.result;

public class InsuranceceOrderParam {

    private String member_id;
    private String order_id;
    /**
     * Carries the pay password as plain text inside this object.
     */
    private String paypassword;
    private String payment;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }
}
