/*
 * Carries an order request's member_id, order_id and paypassword, each filled in through its own
 * setter.
 */
package com.lorroto.cart;

public class OrderParam {
    private String member_id;
    private String order_id;
    private String paypassword;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }
}
