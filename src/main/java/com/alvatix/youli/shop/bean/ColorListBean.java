/*
 * Value holder for one product colour, read through its two getters.
 */
package com.alvatix.youli.shop.bean;

/**
 * 商品的一种颜色：颜色 id 和显示名称。
 */
public class ColorListBean {
    String colorid;
    String colorname;

    public String getColorid() {
        return colorid;
    }

    public String getColorname() {
        return colorname;
    }
}
