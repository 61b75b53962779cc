/*
 * Read-only holder for a category with capitalised field names. Any name-based mapping must use
 * those exact capitalised keys.
 */
package com.alvatix.youli.shop.bean;

/**
 * 商城首页楼层中的一个分类：分类 id、名称和两张分类图片，键名与 ShopHomeBean 一样首字母大写。
 */
public class NewMallTypeBean {
    String TypeId;
    String TypeName;
    String TypeIcon;
    String TypeIcon2;

    public String getTypeId() {
        return TypeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getTypeIcon() {
        return TypeIcon;
    }

    public String getTypeIcon2() {
        return TypeIcon2;
    }
}
