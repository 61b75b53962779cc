/*
 * Holds one in-store payment order as strings: shop identity and image, amount, score, payment
 * type, creation time, status, the comment flag and a mixed-payment status. Nothing is parsed
 * here, so every numeric or flag value stays text.
 */
package com.alvatix.youli.mine.bean;

//店铺买单订单
public class UserOrderBean {
    String orderid;
    String shopid;
    String shopname;
    String shopimgurl;
    String fee;
    String score;
    String paytype;
    String createtime;
    String orderstatus;
    String iscomment;
    String mixedpaymentstatus;

    public String getOrderid() {
        return orderid;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShopimgurl() {
        return shopimgurl;
    }

    public String getFee() {
        return fee;
    }

    public String getScore() {
        return score;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getIscomment() {
        return iscomment;
    }

    public String getMixedpaymentstatus() {
        return mixedpaymentstatus;
    }
}
