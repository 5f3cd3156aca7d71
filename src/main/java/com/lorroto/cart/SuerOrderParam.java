/*
 * Carries goods_id, goods_spec and nums for an order request, all as strings set through setters,
 * so the count also travels as text.
 */
package com.lorroto.cart;

public class SuerOrderParam {
    private String goods_id;
    private String goods_spec;
    private String nums;

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
