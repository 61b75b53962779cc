/*
 * Holds one carousel banner as three strings. Callers branch on adtype to decide how to use
 * targetcontent.
 */
package com.alvatix.youli.shop.bean;

/**
 * 商城轮播图：图片地址、类型（0 商品，其它为链接）和目标（商品 id 或网址）。
 */
public class MallAd {
    String imgurl;
    String adtype;
    String targetcontent;

    public String getImgurl() {
        return imgurl;
    }

    public String getAdtype() {
        return adtype;
    }

    public String getTargetcontent() {
        return targetcontent;
    }
}
