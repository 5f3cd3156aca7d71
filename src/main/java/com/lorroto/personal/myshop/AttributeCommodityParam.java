/*
 * Carries one specification row of a goods item: its market price, goods price, spec text and
 * goods number, all as strings. The constructor sets every field at once, and the setters let each
 * be changed later. The four fields match those read from a goods detail's spec list.
 */
package com.lorroto.personal.myshop;

public class AttributeCommodityParam {

    private String market_price;
    private String goods_price;
    private String goods_spec;
    private String goods_number;

    /**
     * The argument order is market price, goods price, spec, number; because all four are strings,
     * swapped prices still compile.
     */
    public AttributeCommodityParam(String market_price, String goods_price, String goods_spec, String goods_number) {
        this.market_price = market_price;
        this.goods_price = goods_price;
        this.goods_spec = goods_spec;
        this.goods_number = goods_number;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }
}
