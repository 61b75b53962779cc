/*
 * Plain data holder for one store's group of cart entries: store id, name, freight and a content
 * text, plus a list of CartMallListBean items. Getters and setters store and return values
 * unchanged, with no validation.
 */
package com.alvatix.youli.shop.bean;

import java.util.List;

public class CartInfoBean {
    String storefreight;
    String storename;
    /**
     * Starts as an empty string rather than null, so getContent returns non-null until
     * setContent(null) is called.
     */
    String content = "";
    String storeid;
    List<CartMallListBean> storemsg;

    public String getStorefreight() {
        return storefreight;
    }

    public void setStorefreight(String storefreight) {
        this.storefreight = storefreight;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public List<CartMallListBean> getStoremsg() {
        return storemsg;
    }

    public void setStoremsg(List<CartMallListBean> storemsg) {
        this.storemsg = storemsg;
    }
}
