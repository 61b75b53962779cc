/*
 * Read-only holder for one category. The two icon fields are independent strings, and the class
 * makes no choice between them.
 */
package com.alvatix.youli.shop.bean;

/**
 * 商城分类（旧版首页）：分类 id、名称和两张分类图片。
 */
public class MallTypeBean {
    String id;
    String typename;
    String typeicon;
    String typeicon2;

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }

    public String getTypeicon() {
        return typeicon;
    }

    public String getTypeicon2() {
        return typeicon2;
    }
}
