/*
 * Holds one followed shop as strings (id, name, phone, address and image URL), readable through
 * getters only.
 */
package com.alvatix.youli.mine.bean;

//关注的商家
public class UserFavoriteShopBean {
    String shopid;
    String shopname;
    String phone;
    String address;
    String shopimgurl;

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getShopimgurl() {
        return shopimgurl;
    }
}
