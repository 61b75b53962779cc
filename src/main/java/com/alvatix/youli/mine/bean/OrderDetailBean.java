/*
 * One product line of an order, held as nine read-only strings covering the detail id, logo, name,
 * colour, model, quantity, total price, comment flag and user note. Quantity, price and the flag
 * stay as text, so any arithmetic or check must parse them first.
 */
package com.alvatix.youli.mine.bean;

//商城订单商品明细
public class OrderDetailBean {
    String detailid;
    String productlogo;
    String productname;
    String colorname;
    String modelname;
    String buycount;
    String sumprice;
    String iscomment;
    String userdesc;

    public String getDetailid() {
        return detailid;
    }

    public String getProductlogo() {
        return productlogo;
    }

    public String getProductname() {
        return productname;
    }

    public String getColorname() {
        return colorname;
    }

    public String getModelname() {
        return modelname;
    }

    public String getBuycount() {
        return buycount;
    }

    public String getSumprice() {
        return sumprice;
    }

    public String getIscomment() {
        return iscomment;
    }

    public String getUserdesc() {
        return userdesc;
    }
}
