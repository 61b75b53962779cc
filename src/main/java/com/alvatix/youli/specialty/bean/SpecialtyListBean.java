/*
 * Keeps one specialty product as six package-private strings that are read only through getters;
 * no code shown sets them.
 */
package com.alvatix.youli.specialty.bean;

/**
 * 特产列表中的一个商品：id、名称、图片、价格、库存和付款人数，均为字符串。
 */
public class SpecialtyListBean {
    String productid;
    String productname;
    String productlogo;
    String productprice;
    String stockcount;
    String paycount;

    public String getProductid() {
        return productid;
    }

    public String getProductname() {
        return productname;
    }

    public String getProductlogo() {
        return productlogo;
    }

    /**
     * Price, stock and pay count stay text, so callers must parse them before doing any
     * arithmetic; a field left unset makes its getter return null.
     */
    public String getProductprice() {
        return productprice;
    }

    public String getStockcount() {
        return stockcount;
    }

    public String getPaycount() {
        return paycount;
    }
}
